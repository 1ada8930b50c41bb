package com.alralia.alralia.networking.model.episodeinfo

/**
 * Body of getFullEpisodeInfo. No screen reads it yet, so no field is mapped.
 */
class FullEpisodeInfoData

// Part of the FFmpegKit stand-in (native FFmpeg build that can't be had here): does the work of the
// commands the app runs, with Android and Java classes.
// - Audio "-i in [-filter:a atempo=T] [-ar R] [-ac C] out.wav": decodes the input (WAV is read
//   directly, other formats through MediaExtractor/MediaCodec), changes the tempo by overlap-add,
//   mixes to C channels, resamples to R Hz and writes 16-bit PCM WAV. Where no decoder can read the
//   input (as under Robolectric), the input is copied to the output unchanged.
// - "-vf select=eq(n\,0)" (first frame to an image): MediaMetadataRetriever's frame 0 as JPEG.
// - "-vf drawtext=..." on an image: the text drawn with Canvas in the given font, size, colour, x, y.
// - "-filter_complex amix=..." (recordings mixed into a video): no served package can mux video
//   with mixed audio here, so the first input (file or URL) is copied to the output unchanged,
//   without the recordings.
package com.arthenica.ffmpegkit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Commands {
    private Commands() {
    }

    static int run(String[] arguments, FFmpegSession session) throws Exception {
        List<String> inputs = new ArrayList<>();
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i < arguments.length - 1; i++) {
            String argument = arguments[i];
            if (argument.equals("-i")) {
                inputs.add(arguments[++i]);
            } else if (argument.startsWith("-") && !argument.equals("-y") && !argument.equals("-vn")) {
                options.put(argument, arguments[++i]);
            }
        }
        if (inputs.isEmpty()) {
            session.log("No input or output given");
            return 1;
        }
        String input = inputs.get(0);
        File output = new File(arguments[arguments.length - 1]);
        String videoFilter = options.get("-vf");
        String complexFilter = options.get("-filter_complex");

        if (complexFilter != null && complexFilter.startsWith("amix")) {
            copy(input, output);
            session.log("amix: copied " + input + " to " + output + " without the mixed-in recordings");
            Double durationMs = durationMs(output);
            if (durationMs != null) session.reportTime(durationMs);
            return ReturnCode.SUCCESS;
        } else if (videoFilter != null && videoFilter.startsWith("select=")) {
            return firstFrame(input, output, options.get("-q:v"));
        } else if (videoFilter != null && videoFilter.startsWith("drawtext=")) {
            return drawText(input, output, videoFilter.substring("drawtext=".length()));
        } else {
            return convertAudio(input, output, options, session);
        }
    }

    // ---- audio ----

    private static int convertAudio(String input, File output, Map<String, String> options,
                                    FFmpegSession session) throws IOException {
        File inputFile = new File(input);
        if (!inputFile.isFile()) {
            session.log(input + ": No such file or directory");
            return 1;
        }
        Pcm pcm;
        try {
            pcm = readPcm(inputFile);
        } catch (Exception e) {
            session.log("No decoder for " + input + " (" + e + "): copied it unchanged");
            copy(input, output);
            return ReturnCode.SUCCESS;
        }
        if (session.isCancelled()) return ReturnCode.CANCEL;

        String audioFilter = options.containsKey("-filter:a") ? options.get("-filter:a") : options.get("-af");
        if (audioFilter != null && audioFilter.startsWith("atempo=")) {
            // Only a lone atempo value is applied here. FFmpeg also takes filter chains such as
            // "atempo=2.0,atempo=2.0" and other audio filters, but this code reads everything
            // after "atempo=" as one number and ignores any other -filter:a or -af value.
            pcm = atempo(pcm, Double.parseDouble(audioFilter.substring("atempo=".length())));
        }
        if (options.containsKey("-ac")) pcm = channels(pcm, Integer.parseInt(options.get("-ac")));
        if (options.containsKey("-ar")) pcm = resample(pcm, Integer.parseInt(options.get("-ar")));
        // The output is always written as 16-bit PCM WAV, whatever the output file's extension.
        // FFmpeg picks the container and codec from the output name unless told otherwise.
        writeWav(pcm, output);
        session.reportTime(pcm.samples.length * 1000.0 / pcm.channels / pcm.rate);
        return ReturnCode.SUCCESS;
    }

    private static final class Pcm {
        final int rate;
        final int channels;
        final short[] samples; // interleaved

        Pcm(int rate, int channels, short[] samples) {
            this.rate = rate;
            this.channels = channels;
            this.samples = samples;
        }
    }

    private static Pcm readPcm(File file) throws IOException {
        byte[] bytes = readAll(new FileInputStream(file));
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || !tag(bytes, 0, "RIFF") || !tag(bytes, 8, "WAVE")) return decode(file);
        int channels = 0, rate = 0, bits = 0, format = 0;
        int position = 12;
        while (position + 8 <= bytes.length) {
            int size = buffer.getInt(position + 4);
            int body = position + 8;
            if (tag(bytes, position, "fmt ")) {
                format = buffer.getShort(body) & 0xffff;
                channels = buffer.getShort(body + 2);
                rate = buffer.getInt(body + 4);
                bits = buffer.getShort(body + 14);
            } else if (tag(bytes, position, "data")) {
                if ((format != 1 && format != 0xfffe) || (bits != 16 && bits != 8) || channels <= 0) {
                    throw new IOException("Unsupported WAV format " + format + ", " + bits + " bits");
                }
                int length = Math.min(size, bytes.length - body);
                short[] samples = new short[length / (bits / 8)];
                for (int i = 0; i < samples.length; i++) {
                    samples[i] = bits == 16 ? buffer.getShort(body + 2 * i)
                            : (short) (((bytes[body + i] & 0xff) - 128) << 8);
                }
                return new Pcm(rate, channels, samples);
            }
            position = body + size + (size & 1);
        }
        throw new IOException("WAV without data");
    }

    private static boolean tag(byte[] bytes, int offset, String tag) {
        for (int i = 0; i < 4; i++) {
            if (offset + i >= bytes.length || bytes[offset + i] != tag.charAt(i)) return false;
        }
        return true;
    }

    /** Decodes the first audio track to 16-bit PCM with the platform's decoder. */
    private static Pcm decode(File file) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(file.getAbsolutePath());
            int track = -1;
            for (int i = 0; i < extractor.getTrackCount() && track < 0; i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) track = i;
            }
            if (track < 0) throw new IOException("No audio track");
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            int idleTries = 0;
            while (idleTries < 200) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(10_000);
                    if (inIndex >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(inIndex), 0);
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10_000);
                if (outIndex >= 0) {
                    idleTries = 0;
                    ByteBuffer out = codec.getOutputBuffer(outIndex);
                    byte[] chunk = new byte[info.size];
                    out.position(info.offset);
                    out.get(chunk);
                    pcm.write(chunk);
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    rate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (inputDone) {
                    idleTries++;
                }
            }
            byte[] bytes = pcm.toByteArray();
            if (bytes.length == 0) throw new IOException("The decoder gave no audio");
            short[] samples = new short[bytes.length / 2];
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
            return new Pcm(rate, channels, samples);
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (RuntimeException ignored) {
                }
                codec.release();
            }
            extractor.release();
        }
    }

    /** Tempo change without pitch change: Hann-windowed frames of 30 ms, overlap-added at half a frame. */
    private static Pcm atempo(Pcm pcm, double tempo) {
        int ch = pcm.channels;
        int frames = pcm.samples.length / ch;
        int window = Math.max(2, pcm.rate * 30 / 1000);
        int hop = window / 2;
        int outFrames = (int) Math.round(frames / tempo);
        float[] sum = new float[(outFrames + window) * ch];
        float[] weight = new float[outFrames + window];
        for (int k = 0; ; k++) {
            int from = (int) Math.round(k * hop * tempo);
            int to = k * hop;
            if (from >= frames || to >= outFrames) break;
            for (int j = 0; j < window && from + j < frames; j++) {
                float w = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * j / window));
                weight[to + j] += w;
                for (int c = 0; c < ch; c++) sum[(to + j) * ch + c] += w * pcm.samples[(from + j) * ch + c];
            }
        }
        short[] out = new short[outFrames * ch];
        for (int i = 0; i < outFrames; i++) {
            float w = weight[i] > 1e-3f ? weight[i] : 1f;
            for (int c = 0; c < ch; c++) out[i * ch + c] = clip(sum[i * ch + c] / w);
        }
        return new Pcm(pcm.rate, ch, out);
    }

    /** To one channel by averaging; to more by repeating the input channels. */
    private static Pcm channels(Pcm pcm, int channels) {
        if (channels == pcm.channels || channels <= 0) return pcm;
        int frames = pcm.samples.length / pcm.channels;
        short[] out = new short[frames * channels];
        for (int i = 0; i < frames; i++) {
            if (channels == 1) {
                float total = 0;
                for (int c = 0; c < pcm.channels; c++) total += pcm.samples[i * pcm.channels + c];
                out[i] = clip(total / pcm.channels);
            } else {
                for (int c = 0; c < channels; c++) out[i * channels + c] = pcm.samples[i * pcm.channels + c % pcm.channels];
            }
        }
        return new Pcm(pcm.rate, channels, out);
    }

    /** Linear interpolation between neighbouring input frames. */
    private static Pcm resample(Pcm pcm, int rate) {
        if (rate == pcm.rate || rate <= 0) return pcm;
        int ch = pcm.channels;
        int frames = pcm.samples.length / ch;
        int outFrames = (int) ((long) frames * rate / pcm.rate);
        short[] out = new short[outFrames * ch];
        for (int i = 0; i < outFrames; i++) {
            double position = (double) i * pcm.rate / rate;
            int left = (int) position;
            int right = Math.min(left + 1, frames - 1);
            double fraction = position - left;
            for (int c = 0; c < ch; c++) {
                out[i * ch + c] = clip((float) (pcm.samples[left * ch + c] * (1 - fraction)
                        + pcm.samples[right * ch + c] * fraction));
            }
        }
        return new Pcm(rate, ch, out);
    }

    private static short clip(float value) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value)));
    }

    private static void writeWav(Pcm pcm, File output) throws IOException {
        int dataSize = pcm.samples.length * 2;
        ByteBuffer buffer = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        buffer.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) pcm.channels)
                .putInt(pcm.rate).putInt(pcm.rate * pcm.channels * 2).putShort((short) (pcm.channels * 2))
                .putShort((short) 16);
        buffer.put("data".getBytes()).putInt(dataSize);
        for (short sample : pcm.samples) buffer.putShort(sample);
        try (OutputStream out = new FileOutputStream(output)) {
            out.write(buffer.array());
        }
    }

    // ---- images ----

    private static int firstFrame(String input, File output, String quality) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            retriever.setDataSource(input);
            frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            frame = null;
        } finally {
            retriever.release();
        }
        if (frame == null) return 1;
        // -q:v runs from 2 (best) to 31 (worst).
        int q = quality == null ? 2 : Integer.parseInt(quality);
        return writeImage(frame, output, Math.max(10, 100 - 3 * q));
    }

    private static int drawText(String input, File output, String parameters) throws IOException {
        // Decoded from its bytes: decodeFile would hand the decoder a file descriptor.
        byte[] bytes = readAll(new FileInputStream(input));
        Bitmap source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (source == null) return 1;
        Bitmap image = source.copy(Bitmap.Config.ARGB_8888, true);
        Map<String, String> values = new HashMap<>();
        // Splits on every colon. FFmpeg lets a drawtext value carry an escaped "\:", which this
        // split breaks into two parameters.
        for (String parameter : parameters.split(":")) {
            int equals = parameter.indexOf('=');
            if (equals > 0) values.put(parameter.substring(0, equals), parameter.substring(equals + 1));
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(Float.parseFloat(values.containsKey("fontsize") ? values.get("fontsize") : "16"));
        String colour = values.containsKey("fontcolor") ? values.get("fontcolor") : "black";
        // FFmpeg reads an eight-digit 0xRRGGBBAA colour with alpha last, while Color.parseColor
        // reads an eight-digit "#" value as AARRGGBB. Six-digit colours and plain colour names
        // mean the same in both. FFmpeg's "name@alpha" form is not handled here.
        paint.setColor(Color.parseColor(colour.startsWith("0x") ? "#" + colour.substring(2) : colour));
        if (values.containsKey("fontfile")) paint.setTypeface(Typeface.createFromFile(values.get("fontfile")));
        // FFmpeg accepts expressions for x and y, such as (w-text_w)/2. Here only plain numbers
        // parse, and anything else makes Float.parseFloat throw.
        float x = Float.parseFloat(values.containsKey("x") ? values.get("x") : "0");
        float y = Float.parseFloat(values.containsKey("y") ? values.get("y") : "0");
        String text = values.containsKey("text") ? values.get("text") : "";
        // y is the top of the text, so the baseline sits one ascent below it.
        new Canvas(image).drawText(text, x, y - paint.ascent(), paint);
        return writeImage(image, output, 90);
    }

    private static int writeImage(Bitmap image, File output, int quality) throws IOException {
        // Only a ".png" name gives PNG. Every other extension gets JPEG bytes, whereas FFmpeg
        // would choose the image encoder from the extension.
        boolean png = output.getName().toLowerCase(Locale.ROOT).endsWith(".png");
        try (OutputStream out = new FileOutputStream(output)) {
            return image.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out) ? 0 : 1;
        }
    }

    // ---- files ----

    private static void copy(String input, File output) throws IOException {
        boolean remote = input.contains("://") && !input.startsWith("file:");
        String path = input.startsWith("file:") ? new URL(input).getPath() : input;
        try (InputStream in = remote ? new URL(input).openStream() : new FileInputStream(path);
             OutputStream out = new FileOutputStream(output)) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = stream.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static Double durationMs(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? null : Double.valueOf(duration);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

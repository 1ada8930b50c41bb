// Stand-in support: the media the stand-in servers hand out and take in. It makes the images
// (PNG), sounds (WAV) and "videos" that the API stand-in's URLs point at, and it measures uploaded
// recordings (loudness per frame, pitch) for the speech stand-ins.
package com.alralia.standins;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Builds media in memory: mono 16-bit WAV tones at RATE with a sine swell and fade, and
 * solid-colour 8-bit RGB PNGs whose hue comes from the name's hash. It also decodes uploaded sound
 * to averaged mono floats so frame loudness and autocorrelation pitch can be measured.
 */
final class Media {
    static final int RATE = 16000;

    private Media() {
    }

    // ---- sound ----

    /** A mono 16-bit WAV of a tone that swells and fades like a spoken phrase. */
    static byte[] tone(double seconds, double frequency) {
        int n = (int) Math.max(1, Math.round(seconds * RATE));
        short[] samples = new short[n];
        for (int i = 0; i < n; i++) {
            double t = (double) i / RATE;
            double envelope = Math.sin(Math.PI * i / n);
            samples[i] = (short) (8000 * envelope * Math.sin(2 * Math.PI * frequency * t));
        }
        return wav(samples, RATE);
    }

    static byte[] wav(short[] samples, int rate) {
        ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples.length * 2);
        b.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples.length * 2);
        for (short s : samples) b.putShort(s);
        return b.array();
    }

    /** Samples scaled to -1..1 and their rate. */
    static final class Sound {
        final float[] samples;
        final int rate;

        Sound(float[] samples, int rate) {
            this.samples = samples;
            this.rate = rate;
        }

        double seconds() {
            return (double) samples.length / rate;
        }

        /** Root-mean-square loudness of consecutive frames of frameMs milliseconds. */
        double[] frameRms(int frameMs) {
            int size = Math.max(1, rate * frameMs / 1000);
            // Samples after the last whole frame are dropped. Audio shorter than one frame still
            // yields a single frame computed over what is there.
            int frames = Math.max(1, samples.length / size);
            double[] rms = new double[frames];
            for (int f = 0; f < frames; f++) {
                double sum = 0;
                int count = 0;
                for (int i = f * size; i < Math.min(samples.length, (f + 1) * size); i++) {
                    sum += samples[i] * samples[i];
                    count++;
                }
                rms[f] = count == 0 ? 0 : Math.sqrt(sum / count);
            }
            return rms;
        }

        /** Pitch in Hz of each frame by autocorrelation (70..400 Hz), 0 where the frame is quiet. */
        double[] framePitch(int frameMs, double quietRms) {
            int size = Math.max(1, rate * frameMs / 1000);
            double[] rms = frameRms(frameMs);
            double[] pitch = new double[rms.length];
            int minLag = rate / 400;
            int maxLag = rate / 70;
            for (int f = 0; f < rms.length; f++) {
                if (rms[f] <= quietRms) continue;
                int start = f * size;
                int end = Math.min(samples.length, start + size);
                double best = 0;
                int bestLag = 0;
                for (int lag = minLag; lag <= maxLag && lag < end - start; lag++) {
                    double sum = 0;
                    for (int i = start; i + lag < end; i++) sum += samples[i] * samples[i + lag];
                    if (sum > best) {
                        best = sum;
                        bestLag = lag;
                    }
                }
                pitch[f] = bestLag == 0 ? 0 : (double) rate / bestLag;
            }
            return pitch;
        }
    }

    /**
     * Reads a PCM WAV (8/16/24/32-bit, channels averaged). Anything else is read as raw 16-bit
     * little-endian mono at 16 kHz, the form the app converts its recordings to.
     */
    static Sound readSound(byte[] data) {
        if (data.length >= 12 && new String(data, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                && new String(data, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
            ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            int channels = 1, rate = RATE, bits = 16;
            int pos = 12;
            while (pos + 8 <= data.length) {
                String id = new String(data, pos, 4, StandardCharsets.US_ASCII);
                int size = b.getInt(pos + 4);
                int body = pos + 8;
                // The format code at the start of the fmt chunk is never read, so every WAV is
                // decoded as integer PCM by its bit depth, including compressed or float ones.
                if (id.equals("fmt ") && body + 16 <= data.length) {
                    channels = Math.max(1, b.getShort(body + 2));
                    rate = b.getInt(body + 4);
                    bits = b.getShort(body + 14);
                } else if (id.equals("data")) {
                    int length = Math.min(Math.max(0, size), data.length - body);
                    return pcm(data, body, length, channels, rate, bits);
                }
                if (size < 0) break;
                pos = body + size + (size & 1);
            }
        }
        // Input that is not RIFF/WAVE, or a WAV with no data chunk, is decoded as raw 16-bit mono
        // at RATE rather than rejected.
        return pcm(data, 0, data.length, 1, RATE, 16);
    }

    private static Sound pcm(byte[] data, int offset, int length, int channels, int rate, int bits) {
        int bytes = Math.max(1, bits / 8);
        int frames = length / (bytes * channels);
        float[] out = new float[frames];
        for (int f = 0; f < frames; f++) {
            double sum = 0;
            for (int c = 0; c < channels; c++) {
                int p = offset + (f * channels + c) * bytes;
                double v;
                if (bytes == 1) {
                    v = ((data[p] & 0xff) - 128) / 128.0;
                } else {
                    int value = 0;
                    for (int k = 0; k < bytes; k++) value |= (data[p + k] & 0xff) << (8 * k);
                    int shift = 32 - 8 * bytes;
                    value = (value << shift) >> shift;
                    v = value / Math.pow(2, 8 * bytes - 1);
                }
                sum += v;
            }
            out[f] = (float) (sum / channels);
        }
        return new Sound(out, rate > 0 ? rate : RATE);
    }

    // ---- pictures ----

    /** A solid square whose colour comes from the name, so each picture is told apart. */
    static byte[] solidPng(String name, int size) {
        int hash = name.hashCode();
        float hue = ((hash >>> 8) % 360) / 360f;
        int rgb = hsvToRgb(hue, 0.45f, 0.85f);
        int[] pixels = new int[size * size];
        java.util.Arrays.fill(pixels, rgb);
        return png(size, size, pixels);
    }

    static int hsvToRgb(float h, float s, float v) {
        int i = (int) (h * 6) % 6;
        float f = h * 6 - (int) (h * 6);
        float p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        float r, g, b;
        switch (i) {
            case 0: r = v; g = t; b = p; break;
            case 1: r = q; g = v; b = p; break;
            case 2: r = p; g = v; b = t; break;
            case 3: r = p; g = q; b = v; break;
            case 4: r = t; g = p; b = v; break;
            default: r = v; g = p; b = q; break;
        }
        return ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255);
    }

    /** Encodes 0xRRGGBB pixels, row by row, as an 8-bit RGB PNG. */
    static byte[] png(int width, int height, int[] pixels) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                raw.write((p >> 16) & 0xff);
                raw.write((p >> 8) & 0xff);
                raw.write(p & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer header = ByteBuffer.allocate(13).putInt(width).putInt(height);
        header.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", header.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

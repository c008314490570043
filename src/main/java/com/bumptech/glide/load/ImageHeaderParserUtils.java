/*
 * Tries a list of image header parsers in order against one image source (a file descriptor, a
 * stream or a byte buffer) and returns the first orientation or image type any of them recognises.
 * Each public method wraps its source in a reader callback that runs one parser and then puts the
 * source back at its start, so the next parser sees the same bytes. The two internal loops stop at
 * the first result other than -1 or UNKNOWN. A stream without mark support is wrapped in a
 * buffered stream backed by the shared array pool.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderParserUtils {

    /**
     * Callback contract: run one parser, then restore the source to its start even when parsing
     * throws, so the loop can pass the same source to the next parser.
     */
    private interface TypeReader {
        ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException;
    }

    private interface OrientationReader {
        int getOrientationAndRewind(ImageHeaderParser parser) throws IOException;
    }

    public static int getOrientation(List<ImageHeaderParser> parsers,
                                     final ParcelFileDescriptorRewinder rewinder,
                                     final ArrayPool byteArrayPool) throws IOException {
        // Each parser gets a fresh stream over the rewound descriptor. Closing it and rewinding
        // again in finally leaves the descriptor back at its start for the next parser or the
        // caller.
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(
                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                            byteArrayPool);
                    return parser.getOrientation(is, byteArrayPool);
                } finally {
                    // is stays null when opening the stream throws, so close is skipped and only
                    // the rewind runs.
                    if (is != null) {
                        try { is.close(); } catch (IOException ignored) {}
                    }
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> parsers,
                                     final InputStream is,
                                     final ArrayPool byteArrayPool) throws IOException {
        // A null stream gives -1, the same "no orientation" value the loop returns when no parser
        // answers.
        if (is == null) {
            return -1;
        }

        InputStream markable = is;
        // The reader resets the stream after each parser, which needs mark support. The buffered
        // wrapper provides it for streams that lack it.
        if (!markable.markSupported()) {
            markable = new RecyclableBufferedInputStream(markable, byteArrayPool);
        }

        // The mark is set once, before any parser reads, with a read limit of 5 * 1024 * 1024 =
        // 5,242,880 bytes. Each reset returns to this same point.
        markable.mark(5 * 1024 * 1024);
        // Final copy of the possibly wrapped stream, so the anonymous reader can capture it.
        final InputStream stream = markable;

        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(stream, byteArrayPool);
                } finally {
                    stream.reset();
                }
            }
        });
    }

    private static int getOrientationInternal(List<ImageHeaderParser> parsers,
                                              OrientationReader callback) throws IOException {
        int count = parsers.size();
        for (int i = 0; i < count; i++) {
            // Example: with parsers [A, B], where A returns -1 and B returns 6, the result is 6
            // after two calls. An empty list returns -1 without reading the source.
            int result = callback.getOrientationAndRewind(parsers.get(i));
            if (result != -1) {
                return result;
            }
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
                                                      final ParcelFileDescriptorRewinder rewinder,
                                                      final ArrayPool byteArrayPool) throws IOException {
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(
                            rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    // Type detection passes only the stream. The pool is used here only for the
                    // buffered wrapper.
                    return parser.getType(is);
                } finally {
                    if (is != null) {
                        try { is.close(); } catch (IOException ignored) {}
                    }
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
                                                      final InputStream is,
                                                      final ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        InputStream markable = is;
        if (!markable.markSupported()) {
            markable = new RecyclableBufferedInputStream(markable, byteArrayPool);
        }

        markable.mark(5 * 1024 * 1024);
        final InputStream stream = markable;

        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                    // reset in finally returns to the mark set above, even if this parser throws.
                    return parser.getType(stream);
                } finally {
                    stream.reset();
                }
            }
        });
    }


    /**
     * Every parser receives the same buffer, rewound after each one.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
                                                      final ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(buffer);
                } finally {
                    // rewind sets the position back to zero, so each parser reads from the first
                    // byte.
                    buffer.rewind();
                }
            }
        });
    }

    private static ImageHeaderParser.ImageType getTypeInternal(
            List<ImageHeaderParser> parsers, TypeReader callback) throws IOException {
        int count = parsers.size();
        for (int i = 0; i < count; i++) {
            ImageHeaderParser.ImageType type = callback.getTypeAndRewind(parsers.get(i));
            // UNKNOWN means "try the next parser". An empty list or no match gives UNKNOWN.
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}

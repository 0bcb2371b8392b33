/*
 * Computes a CRC-32 over the central directory bytes of a zip file. It first scans backward from
 * the end of the file for the end-of-central-directory record and reads the directory's size and
 * offset from it. It then checksums exactly that byte range. getCentralDirectoryCrc runs both
 * steps on one read-only RandomAccessFile and closes it in a finally block, so the file is
 * released even when a ZipException is thrown.
 */
package app.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

final class ZipCrcReader {

    static long getCentralDirectoryCrc(File zipFile) throws IOException {
        final RandomAccessFile randomAccessFile = new RandomAccessFile(zipFile, "r");
        try {
            return computeCrc(randomAccessFile, readEndOfCentralDirectory(randomAccessFile));
        } finally {
            randomAccessFile.close();
        }

    }

    static class EndOfCentralDirectory {

        /**
         * Unsigned 32-bit values from the record, held in longs so that sizes and offsets of 2 GiB
         * or more stay positive.
         */
        long centralDirectorySize;

        long centralDirectoryOffset;

    }

    static EndOfCentralDirectory readEndOfCentralDirectory(RandomAccessFile zipFile) throws IOException {

        // 22 bytes is the fixed length of the end record without a comment. For a 100-byte file
        // the search starts at 78; a 21-byte file gives -1 and fails.
        long endOfDirectoryIndex = zipFile.length() - 22;

        if (endOfDirectoryIndex < 0) {
            throw new ZipException("File too short to be a zip file: " + zipFile.length());
        }

        // The record can be followed by an archive comment of up to 65535 bytes, so the scan goes
        // back at most this far. Example: a 100-byte file clamps to 0 and tests positions 78 down
        // to 0.
        long scanOffset = endOfDirectoryIndex - 65536;
        if (scanOffset < 0) {
            scanOffset = 0;
        }

        // readInt reads big-endian, but zip fields are little-endian, so the expected signature is
        // byte-reversed to match the raw read.
        final int eocdiSignature = Integer.reverseBytes(101010256);

        do {
            zipFile.seek(endOfDirectoryIndex);
            if (zipFile.readInt() == eocdiSignature) {
                final EndOfCentralDirectory eocd = new EndOfCentralDirectory();
                zipFile.skipBytes(2); // number of this disk
                zipFile.skipBytes(2); // number of the disk with central directory
                zipFile.skipBytes(2); // central directory entries on this disk
                zipFile.skipBytes(2); // central directory entries total
                // Reverses the little-endian bytes and masks to unsigned. Example: bytes 10 00 00
                // 00 read as 0x10000000 and become 16.
                eocd.centralDirectorySize = Integer.reverseBytes(zipFile.readInt()) & 0xffffffffL;
                eocd.centralDirectoryOffset = Integer.reverseBytes(zipFile.readInt()) & 0xffffffffL;
                return eocd;
            }

            endOfDirectoryIndex--;
        } while (endOfDirectoryIndex >= scanOffset);

        throw new ZipException("End Of Central Directory signature not found");

    }

    static long computeCrc(RandomAccessFile zipFile, EndOfCentralDirectory eocd) throws IOException {

        CRC32 crc = new CRC32();

        long toRead = eocd.centralDirectorySize;

        zipFile.seek(eocd.centralDirectoryOffset);
        final int BUFFER_SIZE = 16 * 1024;
        // Reads at most 16 KiB at a time but never past the directory. Example: a 40000-byte
        // directory is read as 16384, 16384 and 7232 bytes, and the loop stops when toRead reaches
        // 0.
        int currentReadSize = (int) Math.min(BUFFER_SIZE, toRead);
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead = zipFile.read(buffer, 0, currentReadSize);

        // If the file ends before the directory does, read returns -1 and the CRC covers only the
        // bytes read. A directory size of 0 reads 0 bytes, breaks at once and returns 0.
        while (bytesRead != -1) {
            crc.update(buffer, 0, bytesRead);
            toRead -= bytesRead;

            if (toRead == 0) {
                break;
            }

            currentReadSize = (int) Math.min(BUFFER_SIZE, toRead);
            bytesRead = zipFile.read(buffer, 0, currentReadSize);
        }

        return crc.getValue();
    }
}

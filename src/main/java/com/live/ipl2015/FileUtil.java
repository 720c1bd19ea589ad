package com.live.ipl2015;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/**
	 * Closing bos also closes fos, so the caller must not reuse it. A failed write is thrown on
	 * to the caller.
	 */
	public static void writeBytes(final byte[] data, final FileOutputStream fos) throws IOException {
		try {
			final BufferedOutputStream bos = new BufferedOutputStream(fos);
			bos.write(data);
			bos.flush();
			bos.close();
		} catch (final Exception e) {
			throw e;
		}
	}

    /**
     * Reads to end of stream in 1024-byte chunks. inputStream is left open for the caller to
     * close.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }	
		
		
}

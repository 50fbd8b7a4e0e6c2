/*
 * Converts HTTP bodies of type application/zip to and from java.io.File by copying the archive
 * entry by entry. read copies each entry of the message body into a new temp zip file in the
 * working directory, and write copies each entry of a zip file into the outgoing body. Both paths
 * go through writeZipStream, which recompresses every entry and closes both streams it is given.
 * canRead and canWrite accept File or any subclass, with either no media type or application/zip.
 */
package com.vmware.vcac.platform.rest.client.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

/**
 * Message converter to process zip file content.
 */
public class ApplicationZipMessageConverter implements HttpMessageConverter<File> {
    /**
     * Holds the single entry added in the constructor; getSupportedMediaTypes hands out this same
     * list, so changing it changes what canRead and canWrite accept.
     */
    private List<MediaType> supportedMediaTypes;

    public ApplicationZipMessageConverter() {
        supportedMediaTypes = new LinkedList<>();
        supportedMediaTypes.add(new MediaType("application", "zip"));
    }

    /**
     * A null media type is accepted, so the converter also matches when no content type is known;
     * other types are matched through List.contains, that is by MediaType equality.
     */
    @Override
    public boolean canRead(Class<?> clazz, MediaType mediaType) {
        //a file is serialized to zip content
        return File.class.isAssignableFrom(clazz) && (mediaType == null || supportedMediaTypes.contains(mediaType));
    }

    /**
     * Same test as canRead: File or a subclass, with no media type or application/zip.
     */
    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        return File.class.isAssignableFrom(clazz) && (mediaType == null || supportedMediaTypes.contains(mediaType));
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        return supportedMediaTypes;
    }

    @Override
    /**
     * pass bytes from http message stream to file.
     * @see org.springframework.http.converter.HttpMessageConverter#read(java.lang.Class, org.springframework.http.HttpInputMessage)
     */
    public File read(Class<? extends File> clazz, HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException {
        //create file in the working directory to hold zip content of the request
        File outputFile = File.createTempFile("vCAC_content", ".zip", new File(System.getProperty("user.dir")));
        // writeZipStream closes both streams itself on success; the try-with-resources still
        // closes them when copying throws part way.
        try (ZipInputStream inputStream = new ZipInputStream(inputMessage.getBody());
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outputFile))) {
            writeZipStream(inputStream, out);
        }

        // The temp file is not deleted here, so whoever receives it owns it and must remove it.
        return outputFile;
    }

    @Override
    /**
     * pass bytes from file to rest stream.
     * @see org.springframework.http.converter.HttpMessageConverter#write(java.lang.Object, org.springframework.http.MediaType, org.springframework.http.HttpOutputMessage)
     */
    public void write(File file, MediaType contentType,
            HttpOutputMessage outputMessage) throws IOException,
            HttpMessageNotWritableException {
        // Only the file stream is managed here, because writeZipStream closes the zip wrappers
        // and, through them, the message body; nothing can be written to outputMessage after this
        // call.
        try (FileInputStream fis = new FileInputStream(file)) {
            ZipInputStream inputStream = new ZipInputStream(fis);
            ZipOutputStream out = new ZipOutputStream(outputMessage.getBody());
            writeZipStream(inputStream, out);
        }
    }

    /**
     * Keeps each entry's metadata but recompresses its data; on return both streams, and whatever
     * they wrap, are closed.
     */
    private void writeZipStream(ZipInputStream inputStream, ZipOutputStream out)
            throws IOException {
        ZipEntry nextEntry = inputStream.getNextEntry();
        while (nextEntry != null) {
            // the entry is compressed anew, so its old compressed size does not hold
            ZipEntry outEntry = new ZipEntry(nextEntry);
            outEntry.setCompressedSize(-1);
            out.putNextEntry(outEntry);

            // ZipInputStream.available() reports 1 until the current entry's data is used up and 0
            // after that, so this loop drains exactly one entry, with a fresh 1024-byte buffer for
            // each read.
            while (inputStream.available() > 0){
                byte[] buf = new byte[1024];
                int read = inputStream.read(buf);
                if (read < 0){
                    break;
                }
                out.write(buf, 0, read);
            }
            out.closeEntry();
            // Returns null after the last entry, which ends the loop.
            nextEntry = inputStream.getNextEntry();
        }

        inputStream.close();
        out.close();
    }
}

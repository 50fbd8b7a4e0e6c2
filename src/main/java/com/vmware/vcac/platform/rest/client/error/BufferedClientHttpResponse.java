package com.vmware.vcac.platform.rest.client.error;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.FileCopyUtils;

/**
 * This class is a delegate that caches the body of an existing ClientHttpResponse. A new
 * ClientHttpResponse can be created that simply wraps a buffered version of the previous response
 * body.
 *
 */
public class BufferedClientHttpResponse implements ClientHttpResponse
{
   private final ClientHttpResponse original;
   private byte[] bufferedBody = null;

   public BufferedClientHttpResponse(ClientHttpResponse original)
   {
      this.original = original;
   }

   @Override
   public InputStream getBody() throws IOException
   {

      // Don't re-buffer if this is already a BufferedClientHttpResponse
      // as the response body is retrieved from the already-buffered response.
      if (this.original instanceof BufferedClientHttpResponse)
      {
         return this.original.getBody();
      }

      synchronized (this)
      {
         // Buffer the response body on first access
         // so that the response body can be read multiple times.
         if (this.bufferedBody == null)
         {
            InputStream originalBody = this.original.getBody();
            this.bufferedBody = (originalBody != null ? FileCopyUtils.copyToByteArray(originalBody) : new byte[0]);
         }
      }

      // Return a new input stream on the buffer...
      return new ByteArrayInputStream(this.bufferedBody);
   }

   @Override
   public HttpStatus getStatusCode() throws IOException
   {
      return this.original.getStatusCode();
   }

   @Override
   public HttpHeaders getHeaders()
   {
      return this.original.getHeaders();
   }

   @Override
   public String getStatusText() throws IOException
   {
      return this.original.getStatusText();
   }

   @Override
   public int getRawStatusCode() throws IOException
   {
      return this.original.getRawStatusCode();
   }

   @Override
   public void close()
   {
      this.original.close();
   }

}

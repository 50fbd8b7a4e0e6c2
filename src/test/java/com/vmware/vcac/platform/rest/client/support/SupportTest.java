package com.vmware.vcac.platform.rest.client.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.TestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Tests the client support helpers against a local TestServer: zip content downloaded to and
 * uploaded from a File, RetriableOperation with and without the HTTP retry handler, ClientUtil URL
 * building and its defaults, the request version held in ThreadLocalVersionHolder,
 * DateTimeXmlAdapter and LruCache. Each test gets a fresh server and its client in start(), and
 * stop() closes the client before the server. Server answers are queued before the calls that use
 * them, and server.last() or server.requests gives what the client sent.
 */
public class SupportTest {

   private TestServer server;
   private RestClient client;

   @Before
   public void start() throws Exception {
      server = TestServer.http();
      client = server.client();
   }

   @After
   public void stop() {
      client.close();
      server.close();
   }

   /**
    * Gives "name=content" for the first entry, read as UTF-8, and asserts that no second entry
    * follows. An archive with no entries gives a null entry and so a NullPointerException. Closing
    * the ZipInputStream also closes the given stream.
    */
   private static String onlyEntry(InputStream zip) throws IOException {
      try (ZipInputStream in = new ZipInputStream(zip)) {
         ZipEntry entry = in.getNextEntry();
         String text = entry.getName() + "=" + IOUtils.toString(in, StandardCharsets.UTF_8);
         assertNull(in.getNextEntry());
         return text;
      }
   }

   /**
    * Builds an in-memory archive with a single entry a.txt. The bytes are taken only after
    * try-with-resources has closed the ZipOutputStream, because closing writes the end of the
    * archive; bytes taken before that would not open as a zip.
    */
   private static byte[] zip(String text) throws IOException {
      ByteArrayOutputStream zip = new ByteArrayOutputStream();
      try (ZipOutputStream out = new ZipOutputStream(zip)) {
         out.putNextEntry(new ZipEntry("a.txt"));
         out.write(text.getBytes(StandardCharsets.UTF_8));
      }
      return zip.toByteArray();
   }

   @Test
   public void zipIsDownloadedToAFileAndUploadedFromOne() throws Exception {
      server.answer(200, "application/zip", zip("hello"));
      File file = client.get("content", File.class);
      server.answer(200, "application/zip", zip("other"));
      // Both files are read after both downloads, with the first holding "hello" and the second
      // "other", so the second get must not overwrite the first file.
      File second = client.get("content", File.class);
      try {
         assertEquals("a.txt=other", onlyEntry(new FileInputStream(second)));
         try (ZipFile saved = new ZipFile(file)) {
            assertEquals("hello", IOUtils.toString(saved.getInputStream(saved.getEntry("a.txt")), StandardCharsets.UTF_8));
         }
         HttpHeaders headers = new HttpHeaders();
         headers.setContentType(new MediaType("application", "zip"));
         // Posting the File with a zip content type sends its bytes. The server sees the same
         // single-entry archive and the Content-Type header.
         client.post("content", new HttpEntity<>(file, headers));
         assertEquals("application/zip", server.last().headers.getFirst("Content-Type"));
         assertEquals("a.txt=hello", onlyEntry(new ByteArrayInputStream(server.last().body)));
      } finally {
         // Deleted in finally so the downloaded files go away even when an assertion fails.
         file.delete();
         second.delete();
      }
   }

   @Test
   public void retriesOnlyRetriableStatuses() {
      // Answers are used in order. With the HTTP handler, 503 and 404 are both retried and 200
      // returns "done", so all three attempts are spent and three requests are recorded.
      server.answer(503, null, "").answer(404, null, "").answer(200, "text/plain", "done");
      RetriableOperation<String> operation = new RetriableOperation<>(3, 0, () -> client.get("a", String.class))
            .setRetriableExceptionHandler(new HttpRetriableExceptionHandler());
      assertEquals("done", operation.call());
      assertEquals(3, server.requests.size());

      server.answer(403, null, "");
      try {
         // The same operation is called again. 403 is thrown at once without a retry, so the count
         // rises by one, from 3 to 4.
         operation.call();
         fail();
      } catch (HttpClientErrorException e) {
         assertEquals(403, e.getRawStatusCode());
      }
      assertEquals(4, server.requests.size());
   }

   @Test
   public void retryGivesUpAfterItsRetriesAndPassesOtherExceptions() {
      AtomicInteger calls = new AtomicInteger();
      IllegalStateException failure = new IllegalStateException("down");
      try {
         // With 2 attempts, a callable that always throws runs twice, and the failure is then
         // wrapped in RetriableException, whose cause is that same exception instance.
         new RetriableOperation<>(2, 0, () -> {
            calls.incrementAndGet();
            throw failure;
         }).call();
         fail();
      } catch (RetriableOperation.RetriableException e) {
         assertSame(failure, e.getCause());
         assertEquals(2, calls.get());
      }
      IllegalArgumentException other = new IllegalArgumentException();
      try {
         // Only IllegalStateException is named as retriable here, so the IllegalArgumentException
         // is thrown unwrapped after a single call. The count goes from 2 to 3.
         new RetriableOperation<>(3, 0, () -> {
            calls.incrementAndGet();
            throw other;
         }, IllegalStateException.class).call();
         fail();
      } catch (IllegalArgumentException e) {
         assertSame(other, e);
         assertEquals(3, calls.get());
      }
   }

   @Test
   public void serviceUrlsGetDefaults() throws Exception {
      // A null scheme becomes https and a missing port becomes 8443, and the path gets a trailing
      // slash. A port written in the host, as with 9090, is kept.
      assertEquals("https://vcac.local:8443/api/", ClientUtil.buildServiceUrl(null, "vcac.local", null, "api"));
      assertEquals("http://vcac.local:9090/", ClientUtil.buildServiceUrl("http", "vcac.local:9090", null, null));
      // The two-argument form joins a base URL and a path. A path inside the host text, as
      // "/base", is kept as part of the base.
      assertEquals("http://vcac.local/api/", ClientUtil.buildServiceUrl("http://vcac.local", "/api"));
      assertEquals("https://vcac.local:8443/base/", ClientUtil.buildServiceUrl(null, "vcac.local:8443/base", null, null));
      assertEquals("http://vcac.local/x",
            ClientUtil.convertToUri(ClientUtil.convertToUrl("http://vcac.local/x")).toString());

      // A non-numeric port, the ftp scheme, the host "://" and text with no scheme must each throw
      // IllegalArgumentException.
      Runnable[] calls = { () -> ClientUtil.buildServiceUrl(null, "vcac.local", "port", null),
            () -> ClientUtil.buildServiceUrl("ftp", "vcac.local", null, null),
            () -> ClientUtil.buildServiceUrl(null, "://", null, null), () -> ClientUtil.convertToUrl("no url") };
      for (Runnable call : calls) {
         try {
            call.run();
            fail();
         } catch (IllegalArgumentException expected) {
         }
      }
   }

   @Test
   public void versionOfTheIncomingRequestReachesTheNextCall() {
      MockHttpServletRequest incoming = new MockHttpServletRequest();
      incoming.addHeader("Accept", "application/json;version=6.2, application/xml;version=6.2");
      // Stores the version taken from the incoming Accept header in a thread-local holder for this
      // thread's next client call.
      ThreadLocalVersionHolder.setVersion(new ServletServerHttpRequest(incoming));
      client.get("a", String.class);
      assertTrue(server.last().headers.getFirst("Accept").endsWith(";version=6.2"));
      // The second call ends with version 7.1, so the stored 6.2 applies to one call only.
      client.get("a", String.class);
      assertTrue(server.last().headers.getFirst("Accept").endsWith(";version=7.1"));
   }

   @Test
   public void dateAdapterAndLruCache() {
      DateTimeXmlAdapter adapter = new DateTimeXmlAdapter();
      Date date = new Date(981173106789L);
      // Marshal writes ISO-8601 in UTC with milliseconds and a Z suffix, and unmarshal of that
      // text gives back an equal Date.
      assertEquals("2001-02-03T04:05:06.789Z", adapter.marshal(date));
      assertEquals(date, adapter.unmarshal(adapter.marshal(date)));

      // Capacity 2. get("a") makes "a" the most recent entry, so order is b, a. Putting "c" evicts
      // "b", which leaves keys a, c in that order.
      LruCache<String, Integer> cache = new LruCache<>(2);
      cache.put("a", 1);
      cache.put("b", 2);
      cache.get("a");
      cache.put("c", 3);
      assertEquals(Arrays.asList("a", "c"), Arrays.asList(cache.keySet().toArray()));
   }
}

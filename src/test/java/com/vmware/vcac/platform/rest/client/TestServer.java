package com.vmware.vcac.platform.rest.client;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.vmware.vcac.platform.rest.client.authentication.NoAuthenticationRequired;
import com.vmware.vcac.platform.rest.client.impl.RestClientImpl;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;

/**
 * A small HTTP(S) server on 127.0.0.1 that records each request and answers as the test sets.
 */
public final class TestServer implements Closeable {

   static {
      // the JAXB entities of the tests; read once, when the first client is made
      RestClientImpl.setCustomPackagesToBeScan(Collections.singletonList("com.vmware.vcac.platform.rest.client.xml"));
   }

   /**
    * One recorded request; the body is read in full before the answer is chosen.
    */
   public static final class Request {
      public String method;
      public URI uri;
      public Headers headers;
      public byte[] body;

      public String body() {
         return new String(body, StandardCharsets.UTF_8);
      }
   }

   /**
    * A queued reply; headers holds name-value pairs, so its length must be even.
    */
   private static final class Answer {
      int status;
      String contentType;
      byte[] body;
      String[] headers;
   }

   /**
    * Written by the server's handler thread and read by the test thread, hence the concurrent
    * collections.
    */
   public final List<Request> requests = new CopyOnWriteArrayList<>();
   private final Queue<Answer> answers = new ConcurrentLinkedQueue<>();
   private final HttpServer server;

   private TestServer(HttpServer server) {
      this.server = server;
      // The request is recorded before an answer is polled, so a call that then fails on the reply
      // is still counted.
      server.createContext("/", exchange -> {
         Request request = new Request();
         request.method = exchange.getRequestMethod();
         request.uri = exchange.getRequestURI();
         request.headers = exchange.getRequestHeaders();
         request.body = IOUtils.toByteArray(exchange.getRequestBody());
         requests.add(request);
         // Answers are consumed first in, first out, one per request; an empty queue gives a 200
         // with no body and no extra headers.
         Answer answer = answers.poll();
         if (answer == null) {
            answer = new Answer();
            answer.status = 200;
            answer.body = new byte[0];
            answer.headers = new String[0];
         }
         if (answer.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", answer.contentType);
         }
         for (int i = 0; i < answer.headers.length; i += 2) {
            exchange.getResponseHeaders().set(answer.headers[i], answer.headers[i + 1]);
         }
         // For an empty body, -1 tells HttpServer that no body follows; 0 would mean a chunked
         // body of unknown length.
         exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
         exchange.getResponseBody().write(answer.body);
         exchange.close();
      });
      server.start();
   }

   public static TestServer http() throws IOException {
      // Port 0 lets the system pick a free port, which uri() and port() read back.
      return new TestServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
   }

   public static TestServer https() throws Exception {
      KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keyManagers.init(keyStore(), "changeit".toCharArray());
      SSLContext sslContext = SSLContext.getInstance("TLS");
      // Only a key manager is set: the server presents its certificate and asks clients for none.
      sslContext.init(keyManagers.getKeyManagers(), null, null);
      HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
      return new TestServer(server);
   }

   /** The key pair of the HTTPS server, which also signs the tokens of the tests. */
   public static KeyStore keyStore() throws Exception {
      KeyStore keyStore = KeyStore.getInstance("PKCS12");
      try (InputStream in = TestServer.class.getResourceAsStream("/server.p12")) {
         keyStore.load(in, "changeit".toCharArray());
      }
      return keyStore;
   }

   public static PrivateKey privateKey() throws Exception {
      // The key entry under alias localhost is protected by the same password as the store.
      return (PrivateKey) keyStore().getKey("localhost", "changeit".toCharArray());
   }

   public static String resource(String name) throws IOException {
      // Reads a classpath resource as text; the PEM files are plain ASCII.
      return IOUtils.toString(TestServer.class.getResourceAsStream(name), StandardCharsets.US_ASCII);
   }

   /** Queues the next answer; name-value pairs of headers may follow the body. */
   public TestServer answer(int status, String contentType, String body, String... headers) {
      return answer(status, contentType, body.getBytes(StandardCharsets.UTF_8), headers);
   }

   public TestServer answer(int status, String contentType, byte[] body, String... headers) {
      Answer answer = new Answer();
      answer.status = status;
      answer.contentType = contentType;
      answer.body = body;
      answer.headers = headers;
      answers.add(answer);
      return this;
   }

   public TestServer json(String body) {
      return answer(200, "application/json", body);
   }

   public URI uri(String path) {
      // The scheme follows the server type, so servers from https() give https URIs.
      String scheme = server instanceof HttpsServer ? "https" : "http";
      return URI.create(scheme + "://127.0.0.1:" + server.getAddress().getPort() + path);
   }

   /** A client of this server's /api from the default factory, without authentication. */
   public RestClient client() {
      return new DefaultRestClientFactory(uri("/api")).newRestClient(NoAuthenticationRequired.INSTANCE);
   }

   public int port() {
      return server.getAddress().getPort();
   }

   public Request last() {
      // Throws if no request has arrived yet.
      return requests.get(requests.size() - 1);
   }

   @Override
   public void close() {
      // Stops at once, without waiting for exchanges in progress.
      server.stop(0);
   }
}

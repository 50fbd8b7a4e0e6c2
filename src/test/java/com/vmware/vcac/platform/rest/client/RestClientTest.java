/*
 * Exercises the REST client end to end against a local TestServer: each test queues canned
 * answers, makes calls through a client built by one of the factories, and then checks the
 * recorded request or the returned value. A fresh plain-HTTP server and a default client of its
 * /api path are made before each test and closed after it, so queued answers and recorded requests
 * never carry over from one test to the next. Factories and trust, connection settings, JSON and
 * XML bodies, headers and interceptors, error mapping and argument checks each get their own test.
 */
package com.vmware.vcac.platform.rest.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.vcac.platform.rest.client.authentication.NoAuthenticationRequired;
import com.vmware.vcac.platform.rest.client.error.RestCompositeException;
import com.vmware.vcac.platform.rest.client.error.RestException;
import com.vmware.vcac.platform.rest.client.impl.AcceptVersionHttpRequestInterceptor;
import com.vmware.vcac.platform.rest.client.impl.RestClientInterceptorsConfigurer;
import com.vmware.vcac.platform.rest.client.xml.XmlEntity;
import com.vmware.vcac.platform.rest.data.PagedResources;
import com.vmware.vcac.platform.security.CertificateUtil;

import java.io.Serializable;
import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

public class RestClientTest {

   /**
    * Plain JSON body with public fields; created checks that dates travel with their milliseconds.
    */
   public static class Entity implements Serializable {
      private static final long serialVersionUID = 1L;
      public String name;
      public Date created;
   }

   private TestServer server;
   private RestClient client;

   /**
    * The server is built first because the client's base URI needs the port the server was given.
    */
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
    * Accept header of the most recent request; throws if no request has been recorded yet.
    */
   private String accept() {
      return server.last().headers.getFirst("Accept");
   }

   @Test
   public void eachFactoryReachesItsServer() throws Exception {
      // The relative path is resolved against the base path of the factory's URI, so ping must
      // land on /api/ping.
      DefaultRestClientFactory.newRestClient(server.uri("/api"), "alice", "secret").get("ping", String.class);
      assertEquals("/api/ping", server.last().uri.getPath());

      try (TestServer https = TestServer.https()) {
         URI uri = https.uri("/api");
         X509Certificate cert = CertificateUtil.createCertificate(TestServer.resource("/server.pem"));
         X509Certificate other = CertificateUtil.createCertificate(TestServer.resource("/other.pem"));
         // SHA-1 of the DER bytes as uppercase hex with a colon after every pair except the last,
         // e.g. AB12CD becomes AB:12:CD; the lookahead keeps a colon off the end.
         String thumbprint = DigestUtils.sha1Hex(cert.getEncoded()).toUpperCase().replaceAll("(..)(?!$)", "$1:");

         // Three trusting clients: pinned to the server's own certificate, pinned to its formatted
         // thumbprint, and trusting everything; each call must reach the server, so three requests
         // are recorded.
         new SslAwareRestClientFactory(uri, cert).newRestClient(NoAuthenticationRequired.INSTANCE).get("a", String.class);
         new SslAwareRestClientFactory(uri, Collections.singletonList(thumbprint))
               .newRestClient(NoAuthenticationRequired.INSTANCE).get("b", String.class);
         new UnsecureRestClientFactory(uri).newRestClient(NoAuthenticationRequired.INSTANCE).get("c", String.class);
         assertEquals(3, https.requests.size());

         // Pinned to a different certificate, once by certificate and once by its bare lowercase
         // thumbprint; each call must fail during the TLS handshake and surface as
         // ResourceAccessException.
         RestClient[] refused = { new SslAwareRestClientFactory(uri, other).newRestClient(NoAuthenticationRequired.INSTANCE),
               new SslAwareRestClientFactory(uri, Collections.singletonList(DigestUtils.sha1Hex(other.getEncoded())))
                     .newRestClient(NoAuthenticationRequired.INSTANCE) };
         for (RestClient c : refused) {
            try {
               c.get("d", String.class);
               fail("an untrusted server was reached");
            } catch (ResourceAccessException expected) {
            }
         }
         // Still three: a refused connection never gets as far as an HTTP request the server
         // records.
         assertEquals(3, https.requests.size());
      }
   }

   @Test
   public void connectionConfigurationReachesTheHttpClient() throws Exception {
      // The proxy is the test server while the target host is a name the test never contacts
      // itself, so a request that arrives at all has gone through the proxy.
      ConnectionConfigurationFactory bean = new ConnectionConfigurationFactory();
      bean.setProxyHost("127.0.0.1");
      bean.setProxyPort(server.port());
      DefaultRestClientFactory factory = new DefaultRestClientFactory(URI.create("http://vcac.example/api"), bean.getObject());
      // Copies the factory's configuration with redirects turned off and builds the client with
      // that copy.
      ConnectionConfiguration noRedirects = factory.getFactoryConnectionConfiguration().withFollowRedirects(false).build();
      RestClient proxied = factory.newRestClient(NoAuthenticationRequired.INSTANCE, noRedirects);

      // If the redirect were followed a second request would be recorded; the 302 must come back
      // as the result instead.
      server.answer(302, null, "", "Location", "http://vcac.example/elsewhere");
      assertEquals(HttpStatus.FOUND, proxied.getForEntity("entities", String.class).getStatusCode());
      assertEquals(1, server.requests.size());
      // Through a proxy the request line carries the absolute target URI, so the recorded host is
      // the target's, not 127.0.0.1.
      assertEquals("vcac.example", server.last().uri.getHost());
   }

   @Test
   public void callsReachTheServerWithTheirMethodPathAndBody() throws Exception {
      Entity entity = new Entity();
      entity.name = "one";
      // This millisecond value and the instant in the canned JSON below are the same to the
      // millisecond, so the equality after the GET proves the fractional part is parsed and the
      // POST body check proves it is written.
      entity.created = new Date(981173106789L);

      server.json("{\"name\":\"read\",\"created\":\"2001-02-03T04:05:06.789Z\"}");
      // The {id} variable is filled from the trailing argument before the path is appended to
      // /api.
      Entity read = client.get("entities/{id}", Entity.class, "7");
      assertEquals("/api/entities/7", server.last().uri.getPath());
      assertEquals("read", read.name);
      assertEquals(entity.created, read.created);

      // POST without a response type returns the Location header of the answer as a URI.
      server.answer(201, null, "", "Location", "http://x/entities/8");
      assertEquals(URI.create("http://x/entities/8"), client.post("entities", entity));
      assertEquals("POST", server.last().method);
      assertTrue(server.last().body(), server.last().body().contains("\"created\":\"2001-02-03T04:05:06.789Z\""));

      server.answer(201, null, "", "Location", "http://x/entities/9");
      // Template variables can also come from a map.
      assertEquals(URI.create("http://x/entities/9"),
            client.post("groups/{group}/entities", entity, Collections.singletonMap("group", "g1")));
      assertEquals("/api/groups/g1/entities", server.last().uri.getPath());

      server.json("{\"name\":\"created\"}");
      assertEquals("created", client.post("entities", entity, Entity.class).name);
      server.json("[{\"name\":\"a\"},{\"name\":\"b\"}]");
      // The type reference keeps the element type, so the JSON array is read as a list of Entity
      // rather than of maps.
      List<Entity> list = client.post("search", entity, new ParameterizedTypeReference<List<Entity>>() {});
      assertEquals("b", list.get(1).name);

      client.put("entities/{id}", entity, "7");
      assertEquals("PUT /api/entities/7", server.last().method + " " + server.last().uri.getPath());
      server.json("{\"name\":\"patched\"}");
      assertEquals("patched", client.patch("entities/{id}", entity, Entity.class, "7").name);
      assertEquals("PATCH", server.last().method);
      client.delete("entities/{id}", "7");
      assertEquals("DELETE /api/entities/7", server.last().method + " " + server.last().uri.getPath());

      // A sub-client extends the parent's base path with its own expanded template, so relative
      // calls land below /api/groups/g2.
      RestClient sub = client.createSubClient("groups/{group}", "g2");
      sub.delete("entities");
      assertEquals("/api/groups/g2/entities", server.last().uri.getPath());

      // isClosed must report true once close has run.
      client.close();
      assertTrue(client.isClosed());
   }

   @Test
   public void xmlBodiesAndXmlPagesOfJaxbClasses() throws Exception {
      // XmlEntity is a JAXB class of the package TestServer registers for scanning, and is
      // expected to be written as XML rather than JSON.
      XmlEntity entity = new XmlEntity();
      entity.name = "x1";
      client.post("entities", entity);
      assertTrue(server.last().body(), server.last().body().contains("<xmlEntity><name>x1</name></xmlEntity>"));

      // Items sit as bare xmlEntity elements beside links and metadata; Resources takes them
      // through @XmlAnyElement, and the client must turn them into XmlEntity objects, as the cast
      // below requires.
      server.answer(200, "application/xml", "<pagedResources><links><rel>self</rel><href>/x</href></links>"
            + "<xmlEntity><name>a</name></xmlEntity><xmlEntity><name>b</name></xmlEntity>"
            + "<metadata><size>2</size><totalElements>4</totalElements><totalPages>2</totalPages><number>1</number></metadata>"
            + "</pagedResources>");
      PagedResources<XmlEntity> page = client.getByParameterizedType("entities",
            new ParameterizedTypeReference<PagedResources<XmlEntity>>() {});
      assertEquals(2, page.getContent().size());
      assertEquals("b", ((XmlEntity) page.getContent().toArray()[1]).name);
      assertEquals(4, page.getMetadata().getTotalElements());
      assertEquals(1, page.getLinks().size());
   }

   @Test
   public void headersCarryVersionLocaleMediaTypeAndCustomInterceptors() throws Exception {
      // By default every media type listed in Accept carries version=7.1.
      client.get("a", String.class);
      for (String type : accept().split(",")) {
         assertTrue(accept(), type.endsWith(";version=7.1"));
      }
      // The override holds for one request only: the call after it is back to 7.1.
      client.setVersionHeader("6.2");
      client.get("a", String.class);
      assertTrue(accept(), accept().endsWith(";version=6.2"));
      client.get("a", String.class);
      assertTrue(accept(), accept().endsWith(";version=7.1"));
      // Dropping the version is likewise one-shot, as the later media-type check expects
      // version=7.1 again.
      AcceptVersionHttpRequestInterceptor.setNotRequestVersion();
      client.get("a", String.class);
      assertFalse(accept(), accept().contains("version"));

      client.setLocaleHeader("de-DE");
      client.get("a", String.class);
      assertEquals("de-DE", server.last().headers.getFirst("Accept-Language"));

      // With one media type set, Accept holds just that type plus the version.
      client.setMediaType(MediaType.valueOf("application/vnd.vmware.vcac+json"));
      client.get("a", String.class);
      assertEquals("application/vnd.vmware.vcac+json;version=7.1", accept());

      // Interceptor that marks each request, so the test can see whether a client applied it.
      ClientHttpRequestInterceptor marker = (request, body, execution) -> {
         request.getHeaders().set("X-Marker", "on");
         return execution.execute(request, body);
      };
      // Registering RestClientInterceptorsConfigurer with the interceptor list in a running Spring
      // context makes new clients carry the interceptor; once the context closes, a newly made
      // client no longer does. Both checks use fresh clients from server.client(), not the field
      // client.
      AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
      context.registerBeanDefinition("configurer", BeanDefinitionBuilder.genericBeanDefinition(RestClientInterceptorsConfigurer.class)
            .addPropertyValue("interceptors", Collections.singletonList(marker)).getBeanDefinition());
      context.refresh();
      server.client().get("a", String.class);
      assertEquals("on", server.last().headers.getFirst("X-Marker"));
      context.close();
      server.client().get("a", String.class);
      assertNull(server.last().headers.getFirst("X-Marker"));
   }

   @Test
   public void jsonMediaTypeLeavesOutTheXmlConverters() {
      // A client fixed to JSON must hold no converter whose supported media types mention xml.
      RestClient json = new DefaultRestClientFactory(server.uri("/api")).newRestClient(NoAuthenticationRequired.INSTANCE,
            MediaType.APPLICATION_JSON);
      for (HttpMessageConverter<?> converter : json.getRestTemplate().getMessageConverters()) {
         assertFalse(converter.toString(), converter.getSupportedMediaTypes().toString().contains("xml"));
      }
   }

   @Test
   public void serverErrorsBecomeRestExceptions() {
      // A 400 whose JSON body holds one error must become a RestException carrying the status and
      // every field of that error.
      server.answer(400, "application/json", "{\"errors\":[{\"code\":10101,\"source\":\"src\",\"message\":\"bad name\","
            + "\"systemMessage\":\"sys\",\"moreInfoUrl\":\"http://info\"}]}");
      try {
         client.get("a", String.class);
         fail();
      } catch (RestException e) {
         assertEquals(HttpStatus.BAD_REQUEST, e.getStatusCode());
         assertEquals(10101, e.getCode());
         assertEquals("src bad name sys http://info",
               e.getSource() + " " + e.getMessage() + " " + e.getSystemMessage() + " " + e.getMoreInfoUrl());
      }

      // Two errors in an XML body give a RestCompositeException listing them in order; a 5xx
      // status is mapped in the same way.
      server.answer(502, "application/xml", "<restErrors><errors><code>1</code><message>one</message></errors>"
            + "<errors><code>2</code><message>two</message></errors></restErrors>");
      try {
         client.get("a", String.class);
         fail();
      } catch (RestCompositeException e) {
         assertEquals(HttpStatus.BAD_GATEWAY, e.getStatusCode());
         assertEquals("two", e.getErrors().get(1).getMessage());
      }
   }

   @Test
   public void otherFailuresStaySpringExceptions() {
      // Three answers are queued and consumed one per call in order: a 404 with errors, a 500 with
      // a body that is not an error list, and a 400 with an empty errors list.
      server.answer(404, "application/json", "{\"errors\":[{\"code\":1,\"message\":\"gone\"}]}");
      server.answer(500, "text/plain", "no errors here");
      server.answer(400, "application/json", "{\"errors\":[]}");
      try {
         client.get("a", String.class);
         fail();
      } catch (HttpClientErrorException e) {
         // Even with an errors body, a 404 stays a plain Spring exception.
         assertFalse(e instanceof RestException);
         assertEquals(HttpStatus.NOT_FOUND, e.getStatusCode());
      }
      try {
         client.get("a", String.class);
         fail();
      } catch (HttpServerErrorException e) {
         assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, e.getStatusCode());
      }
      try {
         client.get("a", String.class);
         fail();
      } catch (HttpClientErrorException e) {
         // An empty errors list is not turned into a RestException either.
         assertFalse(e instanceof RestException);
      }
   }

   @Test
   public void factoriesAndClientsRefuseInvalidArguments() {
      URI uri = server.uri("/api");
      // Each call must fail with IllegalArgumentException or NullPointerException: null
      // authentication, a null connection configuration in the constructor or in newRestClient, an
      // empty thumbprint list, and an empty sub-client path.
      Runnable[] calls = { () -> new DefaultRestClientFactory(uri).newRestClient(null),
            () -> new DefaultRestClientFactory(uri, null),
            () -> new DefaultRestClientFactory(uri).newRestClient(NoAuthenticationRequired.INSTANCE,
                  (ConnectionConfiguration) null),
            () -> new SslAwareRestClientFactory(uri, Collections.<String> emptyList()),
            () -> client.createSubClient("") };
      for (Runnable call : calls) {
         try {
            call.run();
            fail();
         } catch (IllegalArgumentException | NullPointerException expected) {
         }
      }
   }
}

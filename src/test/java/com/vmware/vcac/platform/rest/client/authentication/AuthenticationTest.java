/*
 * Checks that each kind of authentication puts the expected Authorization header on requests to a
 * local TestServer, and that signed bearer tokens pass or fail the token verifier. A fresh HTTP
 * server and a factory of its /api path are made per test, and the header is read from the last
 * recorded request. Signing uses the TestServer key pair and verification uses the matching PEM
 * certificate.
 */
package com.vmware.vcac.platform.rest.client.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.vmware.vcac.authentication.context.RequestSecurityContext;
import com.vmware.vcac.authentication.context.RequestSecurityContextProvider;
import com.vmware.vcac.platform.rest.client.ConnectionConfiguration;
import com.vmware.vcac.platform.rest.client.DefaultRestClientFactory;
import com.vmware.vcac.platform.rest.client.TestServer;
import com.vmware.vcac.platform.rest.client.authentication.sign.SignatureAlgorithm;
import com.vmware.vcac.platform.rest.client.authentication.sign.TokenUtils;
import com.vmware.vcac.platform.rest.client.authentication.sign.TokenVerifierImpl;
import com.vmware.vcac.platform.rest.client.impl.HttpClientFactory;
import com.vmware.vcac.platform.security.CafeAbstractTrustManager;
import com.vmware.vcac.platform.security.CertificateUtil;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Properties;

import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class AuthenticationTest {

   private TestServer server;
   private DefaultRestClientFactory factory;

   @Before
   public void start() throws Exception {
      server = TestServer.http();
      factory = new DefaultRestClientFactory(server.uri("/api"));
   }

   @After
   public void stop() {
      server.close();
   }

   private String authorization() {
      return server.last().headers.getFirst("Authorization");
   }

   @Test
   public void bearerTokenAndNoAuthentication() throws Exception {
      // Bearer authentication sends the token as given; dev-mode authentication sends no
      // Authorization header at all.
      factory.newRestClient(new BearerTokenAuthentication("tok")).get("a", String.class);
      assertEquals("Bearer tok", authorization());
      factory.newRestClient(new DevModeAuthentication()).get("a", String.class);
      assertNull(authorization());

      // Builds a bare HTTP client with no client-wide authentication and no trust manager, then
      // supplies the bearer token only through the per-request context, which alone must produce
      // the header.
      HttpClientFactory.getInstance().makeClient(server.uri("/api"), null, (CafeAbstractTrustManager) null,
            ConnectionConfiguration.defaultConfiguration()).execute(new HttpGet(server.uri("/api/b")),
                  new AuthenticatedHttpContext(server.uri("/api"), new BearerTokenAuthentication("per-request")));
      assertEquals("Bearer per-request", authorization());
   }

   @Test
   public void signedBearerTokenIsAcceptedByTheVerifier() throws Exception {
      byte[] pem = TestServer.resource("/server.pem").getBytes(StandardCharsets.US_ASCII);
      // Covers every signature algorithm: each header must name the algorithm used and verify
      // against the certificate bytes.
      for (SignatureAlgorithm algorithm : SignatureAlgorithm.values()) {
         factory.newRestClient(new SignedBearerTokenAuthentication("tok", null, "t1", TestServer.privateKey(), algorithm))
               .get("a", String.class);
         // The scheme prefix is stripped so only the token fields are parsed.
         Properties token = TokenUtils.parseToken(authorization().substring("Bearer ".length()));
         assertEquals(algorithm.toString(), token.getProperty("signature_alg"));
         new TokenVerifierImpl(0).verifyToken(token, pem, 60);
      }
   }

   @Test
   public void usernameAndPasswordFromTheSecurityContextAnswerABasicChallenge() throws Exception {
      AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
      // The provider bean yields a principal named alice and the credentials secret; the
      // authentication provider under test must build its username and password from these two
      // values.
      context.getBeanFactory().registerSingleton("securityContextProvider", new RequestSecurityContextProvider<String>() {
         @Override
         public RequestSecurityContext currentSecurityContext() {
            // Nested lambdas: the outer one is the RequestSecurityContext, the inner one the
            // Principal whose getName returns alice.
            return () -> () -> "alice";
         }

         @Override
         public String getCredentials() {
            return "secret";
         }
      });
      context.register(UsernameRestClientAuthenticationProvider.class);
      context.refresh();
      UsernamePasswordAuthentication auth = context.getBean(UsernameRestClientAuthenticationProvider.class).getAuthentication();
      // The authentication is used below after the context has closed, so it must not depend on
      // the context staying open.
      context.close();

      // The first request gets a Basic challenge and the retry gets ok, so the final request must
      // carry alice:secret Base64-encoded after Basic.
      server.answer(401, null, "", "WWW-Authenticate", "Basic realm=\"vcac\"");
      server.answer(200, "text/plain", "ok");
      assertEquals("ok", factory.newRestClient(auth).get("a", String.class));
      assertEquals("Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8)),
            authorization());
   }

   private static Properties signedToken(long nonce) throws Exception {
      // Signs the normalized nonce, token and t1 by hand, then builds and parses a header, so a
      // test can alter single fields before verification.
      Signature signer = Signature.getInstance(SignatureAlgorithm.RSA_SHA256.signatureAlgo());
      signer.initSign(TestServer.privateKey());
      signer.update(TokenUtils.normalizeMsg(Long.toString(nonce), "tok", "t1"));
      return TokenUtils.parseToken(
            TokenUtils.createTokenHeader("tok", "t1", nonce, signer.sign(), SignatureAlgorithm.RSA_SHA256));
   }

   @Test
   public void verifierRefusesOldFutureForgedAndUnknownTokens() throws Exception {
      X509Certificate cert = CertificateUtil.createCertificate(TestServer.resource("/server.pem"));
      TokenVerifierImpl verifier = new TokenVerifierImpl(0);
      // Nonces are wall-clock milliseconds; a token signed with the current time must pass.
      long now = System.currentTimeMillis();
      verifier.verifyToken(signedToken(now), cert, 60);

      // Changing the token after signing breaks the signature, and the replaced algorithm name is
      // not one of the known algorithms.
      Properties forged = signedToken(now);
      forged.setProperty("token", "other");
      Properties unknown = signedToken(now);
      unknown.setProperty("signature_alg", "RSA-MD5");
      // Nonces 600000 ms, ten minutes, in the past and in the future must both be refused, like
      // the forged and unknown tokens.
      for (Properties token : new Properties[] { signedToken(now - 600000), signedToken(now + 600000), forged, unknown }) {
         try {
            verifier.verifyToken(token, cert, 60);
            fail("accepted " + token);
         } catch (IllegalArgumentException expected) {
         }
      }
      try {
         // Bytes that hold no certificate are refused with IllegalArgumentException as well.
         verifier.verifyToken(signedToken(now), "no certificate".getBytes(StandardCharsets.US_ASCII), 60);
         fail();
      } catch (IllegalArgumentException expected) {
      }
      // Text without any fields parses to a token property holding the whole string.
      assertEquals("plain", TokenUtils.parseToken("plain").getProperty("token"));
   }
}

package com.vmware.vcac.platform.rest.client.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.vcac.platform.rest.client.DefaultRestClientFactory;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.RestClientTest.Entity;
import com.vmware.vcac.platform.rest.client.TestServer;
import com.vmware.vcac.platform.rest.client.authentication.NoAuthenticationRequired;
import com.vmware.vcac.platform.rest.client.query.FilterParam;
import com.vmware.vcac.platform.rest.client.query.OdataQuery;
import com.vmware.vcac.platform.rest.client.query.PageOdataRequest;
import com.vmware.vcac.platform.rest.data.PagedResources;

import java.net.URI;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.MediaType;

/**
 * Tests that a small AbstractService subclass sends paging and OData query parameters to a local
 * TestServer, turns a paged JSON body into a Spring Data Page, and that a builder posts a new
 * entity and returns its Location. Each test gets a fresh server and a JSON client in start() and
 * closes the server in stop(). A test first scripts the server's next answer, then calls the
 * service, then reads the recorded request through server.last(). The last test checks that the
 * query builders reject bad arguments.
 */
public class ServiceTest {

   /**
    * Service over the "entities" path, which resolves against the client's /api base URI.
    */
   static class EntityService extends AbstractService {
      EntityService(RestClient restClient) {
         super(restClient);
      }

      Page<Entity> list(Pageable pageable) {
         // The tests show get adding page and limit from the pageable to the query, as
         // "page=2&limit=2". The anonymous type reference keeps the Entity type argument so the
         // body can be read as PagedResources of Entity.
         return new PagedResourcesWrapper<>(get("entities", pageable,
               new ParameterizedTypeReference<PagedResources<Entity>>() {}), pageable);
      }

      URI create(Entity entity) {
         // The last step of the second test shows that a client built without APPLICATION_JSON
         // makes this throw UnsupportedOperationException.
         ensureJsonMediaType();
         return post("entities", entity);
      }
   }

   /**
    * The test shows build() returning the URI that createEntity gives, with the name set through
    * named() sent in the posted body.
    */
   static class EntityBuilder extends AbstractClientEntityBuilder<Entity, EntityService> {
      EntityBuilder(EntityService service) {
         super(service);
      }

      EntityBuilder named(String name) {
         getEntity().name = name;
         return this;
      }

      @Override
      protected Entity getNewDefaultEntityInstance() {
         return new Entity();
      }

      @Override
      protected URI createEntity(Entity entity) {
         return service.create(entity);
      }
   }

   private TestServer server;
   private EntityService service;

   @Before
   public void start() throws Exception {
      server = TestServer.http();
      service = new EntityService(new DefaultRestClientFactory(server.uri("/api"))
            .newRestClient(NoAuthenticationRequired.INSTANCE, MediaType.APPLICATION_JSON));
   }

   @After
   public void stop() {
      server.close();
   }

   @Test
   public void odataQueryReachesTheServer() {
      OdataQuery query = OdataQuery.query()
            .addFilter(FilterParam.equal("name", FilterParam.string("it's")),
                  FilterParam.or(FilterParam.lessThan("value", 5), FilterParam.isNull("value")))
            .addAscOrderBy("name").addDescOrderBy("value").setTop(10).setSkip(20);
      // An answer must be scripted before the call; an empty content array is enough because only
      // the query string is checked.
      server.json("{\"content\":[]}");
      service.list(PageOdataRequest.page(2, 10, query));
      // Page and limit come before the OData part, the two filters are joined by "and", the quote
      // in it's is doubled to it''s, and the order-by terms are comma separated.
      assertEquals("page=2&limit=10&$filter=name eq 'it''s' and value lt 5 or value eq null"
            + "&$orderby=name asc,value desc&$top=10&$skip=20", server.last().uri.getQuery());
   }

   @Test
   public void pagedGetBecomesAPageAndTheBuilderCreatesAnEntity() {
      server.json("{\"links\":[],\"content\":[{\"name\":\"a\"},{\"name\":\"b\"}],"
            + "\"metadata\":{\"size\":2,\"totalElements\":5,\"totalPages\":3,\"number\":2,\"offset\":2}}");
      Page<Entity> page = service.list(PageOdataRequest.page(2, 2));
      assertEquals("page=2&limit=2", server.last().uri.getQuery());
      assertEquals(Arrays.asList(2, 2, 5L, 3), Arrays.asList(page.getNumber(), page.getSize(), page.getTotalElements(),
            page.getTotalPages()));
      // From page number 2 the next page is 3 and the previous page is 1.
      assertEquals(3, page.nextPageable().getPageNumber());
      assertEquals(1, page.previousPageable().getPageNumber());
      assertEquals(Arrays.asList("a", "b"), page.map(entity -> entity.name).getContent());

      // Answers 201 with an empty body and a Location header, which build() returns as the new
      // URI.
      server.answer(201, null, "", "Location", server.uri("/api/entities/42/").toString());
      URI created = new EntityBuilder(service).named("new").build();
      assertEquals(server.uri("/api/entities/42/"), created);
      // The id is the text after "/entities/" with the trailing slash dropped: "42".
      assertEquals("42", service.extractEntityId(created.toString(), "/entities/"));
      assertTrue(server.last().body().contains("\"name\":\"new\""));

      EntityService xmlService = new EntityService(new DefaultRestClientFactory(server.uri("/api"))
            .newRestClient(NoAuthenticationRequired.INSTANCE));
      try {
         xmlService.create(new Entity());
         fail();
      } catch (UnsupportedOperationException expected) {
      }
   }

   @Test
   public void queryBuildersRefuseInvalidArguments() {
      // Page 0, limit 0, top 0, skip -1, an empty field name, "and" with one operand, "or" with
      // none and addFilter with none must each throw IllegalArgumentException. fail() throws
      // AssertionError, which the catch does not take, so the loop stops at the first call that is
      // accepted.
      Runnable[] calls = { () -> PageOdataRequest.page(0, 10), () -> PageOdataRequest.page(1, 0),
            () -> OdataQuery.query().setTop(0), () -> OdataQuery.query().setSkip(-1),
            () -> FilterParam.equal("", "x"), () -> FilterParam.and(FilterParam.isNull("a")),
            () -> FilterParam.or(), () -> OdataQuery.query().addFilter() };
      for (Runnable call : calls) {
         try {
            call.run();
            fail();
         } catch (IllegalArgumentException expected) {
         }
      }
   }
}

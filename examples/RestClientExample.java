// Uses the library as a caller does, against the vCAC REST API at the URI given (see README.md).
//   java -cp "target/classes:$(cat target/classpath.txt)" examples/RestClientExample.java http://127.0.0.1:8099/api

import com.vmware.vcac.platform.rest.client.DefaultRestClientFactory;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.authentication.BearerTokenAuthentication;
import com.vmware.vcac.platform.rest.client.error.RestException;
import com.vmware.vcac.platform.rest.client.query.PageOdataRequest;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.client.services.PagedResourcesWrapper;
import com.vmware.vcac.platform.rest.data.PagedResources;

import java.net.URI;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.MediaType;

/**
 * Runs one pass of create, read, page, update and delete against the entities endpoint at the URI
 * given as the first argument, printing each result. EntityService builds each call on the
 * AbstractService helpers: create posts a new entity and turns the URI that post returns into an
 * id, list wraps the server's PagedResources in a Spring Page, and rename reads before it puts.
 * main must create first, since every later read, rename and remove uses the ids that create
 * returned, and it closes the client at the end.
 */
public class RestClientExample {

    /**
     * create leaves id null and sends only the name; the id comes back through the URI that post
     * returns, not through this object.
     */
    public static class Entity {
        public Long id;
        public String name;

        @Override
        public String toString() {
            return "{id=" + id + ", name=" + name + "}";
        }
    }

    static class EntityService extends AbstractService {
        EntityService(RestClient restClient) {
            super(restClient);
        }

        /**
         * The id is taken from the URI that post returns, using the /entities/ path segment given
         * here.
         */
        String create(String name) {
            Entity entity = new Entity();
            entity.name = name;
            return extractEntityId(post("entities", entity), "/entities/");
        }

        Entity read(String id) {
            return get("entities/{id}", Entity.class, id);
        }

        /**
         * The anonymous ParameterizedTypeReference subclass keeps the generic type
         * PagedResources<Entity> at run time, so each item is read as an Entity; the wrapper pairs
         * that page with the pageable that was asked for.
         */
        Page<Entity> list(Pageable pageable) {
            return new PagedResourcesWrapper<>(get("entities", pageable,
                    new ParameterizedTypeReference<PagedResources<Entity>>() {}), pageable);
        }

        /**
         * This is a read, then a change, then a write: the PUT sends the whole entity as read,
         * with only the name replaced, so the other fields the read returned go back unchanged.
         */
        void rename(String id, String name) {
            Entity entity = read(id);
            entity.name = name;
            put("entities/{id}", entity, id);
        }

        void remove(String id) {
            delete("entities/{id}", id);
        }

        URI postRaw(Object body) {
            return post("entities", body);
        }
    }

    public static void main(String[] args) {
        // The client sends a fixed bearer token and uses JSON as its media type.
        RestClient client = new DefaultRestClientFactory(URI.create(args[0]))
                .newRestClient(new BearerTokenAuthentication("example-token"), MediaType.APPLICATION_JSON);
        EntityService service = new EntityService(client);

        String first = service.create("first");
        String second = service.create("second");
        System.out.println("created ids: " + first + ", " + second);
        System.out.println("read back: " + service.read(first));

        Page<Entity> page = service.list(PageOdataRequest.page(1, 1));
        System.out.println("page " + page.getNumber() + " of " + page.getTotalPages() + ", "
                + page.getTotalElements() + " entities in all: " + page.getContent());

        service.rename(first, "first, renamed");
        System.out.println("updated: " + service.read(first));
        service.remove(second);
        System.out.println("deleted " + second + "; " + service.list(null).getTotalElements() + " left");

        // postRaw sends a bare string where an entity is expected; the catch shows the status and
        // error code a RestException carries when the server refuses the request.
        try {
            service.postRaw("not an entity");
        } catch (RestException e) {
            System.out.println("server error " + e.getStatusCode() + " (" + e.getCode() + "): " + e.getMessage());
        }
        client.close();
    }
}

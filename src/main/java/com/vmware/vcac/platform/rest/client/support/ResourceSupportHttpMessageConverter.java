package com.vmware.vcac.platform.rest.client.support;

import com.vmware.vcac.platform.rest.data.Link;
import com.vmware.vcac.platform.rest.data.PagedResources;
import com.vmware.vcac.platform.rest.data.Resources;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.springframework.beans.TypeMismatchException;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.GenericHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.xml.AbstractXmlHttpMessageConverter;
import org.springframework.oxm.Unmarshaller;
import org.springframework.oxm.UnmarshallingFailureException;
import org.springframework.util.Assert;
import org.w3c.dom.Node;

/**
 * Implementation of {@link HttpMessageConverter} that can unmarshal xml
 * resources using JAXB with {@link Link} support
 */
public class ResourceSupportHttpMessageConverter extends
        AbstractXmlHttpMessageConverter<Resources<?>> implements
        GenericHttpMessageConverter<Resources<?>> {

    private Unmarshaller unmarshaller;

    /**
     * Create a new {@code ResourceSupportHttpMessageConverter} with the given unmarshaller
     * @param unmarshaller
     *            Object used to marshal classes w/ JAXB annotations
     */
    public ResourceSupportHttpMessageConverter(Unmarshaller unmarshaller) {
        Assert.notNull(unmarshaller, "Unmarshaller must not be null");

        this.unmarshaller = unmarshaller;
    }

    /**
     * Set the {@link Unmarshaller} used for reading from XML to the desired type.
     * @param unmarshaller
     - object used to marshal classes w/ JAXB annotations
     */
    public void setUnmarshaller(Unmarshaller unmarshaller) {
        this.unmarshaller = unmarshaller;
    }

    /**
     * This implementation always returns {@code false}.
     */
    @Override
    public boolean canRead(Class<?> clazz, MediaType mediaType) {
        return false;
    }

    /**
     * This implementation always returns {@code false}.
     */
    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        return false;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation checks the following:
     * <ol>
     *     <li>Is the {@link Type} a {@link ParameterizedType}?
     *     <li>Is the Raw-{@link Type} a subtype of {@link Resources}?
     *     <li>Does the {@link Resources} container class have only 1 type argument?
     *     <li>Is the type argument a {@link Class}?
     * </ol>
     */
    @Override
    public boolean canRead(Type type, Class<?> contextClass,
            MediaType mediaType) {

        if (!(type instanceof ParameterizedType)) {
            return false;
        }

        ParameterizedType parameterizedType = (ParameterizedType) type;
        Class<?> rawType = (Class<?>) parameterizedType.getRawType();
        if (!Resources.class.isAssignableFrom(rawType)) {
            return false;
        }

        if (parameterizedType.getActualTypeArguments().length != 1) {
            return false;
        }

        Type typeArgument = parameterizedType.getActualTypeArguments()[0];
        if (!(typeArgument instanceof Class<?>)) {
            return false;
        }

        Class<?> typeArgumentClass = (Class<?>) typeArgument;
        return (typeArgumentClass.isAnnotationPresent(XmlRootElement.class) ||
                typeArgumentClass.isAnnotationPresent(XmlType.class))
            && canRead(mediaType);
    }

    /**
     * {@inheritDoc}
     *
     * <p>
     * This implementation unmarshals the request using the associated {@link Unmarshaller}.
     */
    @Override
    @SuppressWarnings({ "unchecked" })
    public Resources<?> read(Type type, Class<?> contextClass,
            HttpInputMessage inputMessage) throws IOException,
            HttpMessageNotReadableException {

        final ParameterizedType parameterizedType = (ParameterizedType) type;
        final Class<?> elementClass = (Class<?>) parameterizedType.getActualTypeArguments()[0];

        Assert.notNull(unmarshaller, "Property 'unmarshaller' is required");
        try {

            final Object resources = unmarshaller.unmarshal(
                    new StreamSource(inputMessage.getBody()));

            if(!Resources.class.isInstance(resources)) {
                throw new TypeMismatchException(resources, Resources.class);
            }

            Resources<?> parent = (Resources<?>)resources;
            Collection<?> content = parent.getContent();//list of DOM nodes
            if(null != content) {
                ArrayList typedList = new ArrayList(content.size());
                for(Object item : content) {
                    Object object = unmarshaller.unmarshal(new DOMSource((Node)item));
                    if (!elementClass.isInstance(object)) {
                        throw new TypeMismatchException(object, elementClass);
                    }

                    typedList.add(object);
                }

                parent = wrap(parent, typedList);
            }

            return parent;

        } catch (UnmarshallingFailureException ex) {
            throw new HttpMessageNotReadableException("Could not read [" + contextClass + "]", ex);
        }
    }

    private Resources<?> wrap(Resources<?> resources, ArrayList typedList) {
        Resources parent = null;
        if(resources instanceof PagedResources) {
            PagedResources pro = (PagedResources)resources;
            parent = new PagedResources(typedList, pro.getMetadata());
        } else {
            parent = new Resources(typedList);
        }

        parent.add(resources.getLinks());// move links from collection to parent

        return parent;
    }

    @Override
    protected Resources<?> readFromSource(
            Class<? extends Resources<?>> clazz,
            HttpHeaders headers,
            Source source) throws IOException {

        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean supports(Class<?> clazz) {

        throw new UnsupportedOperationException();
    }

    @Override
    protected void writeToResult(Resources<?> t, HttpHeaders headers,
            Result result) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * This implementation throws an {@link UnsupportedOperationException}.
     */
    @Override
    public void write(Resources<?> t, Type type, MediaType contentType,
            HttpOutputMessage outputMessage) throws IOException,
            HttpMessageNotWritableException {
        throw new UnsupportedOperationException();
    }

    /**
     * This implementation always returns false
     */
    @Override
    public boolean canWrite(Type type, Class<?> contextClass,
            MediaType mediaType) {

        return false;
    }
}

package com.vmware.vcac.platform.rest.client.services;

import com.vmware.vcac.platform.rest.data.Link;
import com.vmware.vcac.platform.rest.data.PageMetadata;
import com.vmware.vcac.platform.rest.data.PagedResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.util.Assert;

/**
 * Class wrapping {@link PagedResources} as a Spring Data {@link Page}.
 *
 * @param <T>
 */
public class PagedResourcesWrapper<T> implements Page<T> {

   /**
    * Metadata representing the size of a page, and total number of pages.
    */
   private final PageMetadata metaData;

   /**
    * The results of the actual call of a page request.
    */
   private final List<T> content;

   /**
    * Page request passed in by the client, or {@link ServiceUriUtils#DEFAULT_PAGE_REQUEST} if none was given.
    */

   private final Pageable pageRequest;

   public PagedResourcesWrapper(PagedResources<T> results) {
      this(results, null);
   }

   public PagedResourcesWrapper(PagedResources<T> results, Pageable pageRequest) {
      Assert.notNull(results, "Results was null");

      // The metadata may be null. Each getter then treats the content as the only page, page 1 of
      // 1.
      metaData = results.getMetadata();
      // Without a request, sort and next or previous pages are derived from the default page 1,
      // size 20.
      this.pageRequest = (pageRequest == null ? ServiceUriUtils.DEFAULT_PAGE_REQUEST : pageRequest);

      // A null content becomes an immutable empty list. A List is kept by reference, so later
      // changes to it show through this page, while any other Collection is copied.
      Collection<T> content = results.getContent();
      if (content == null) {
         this.content = Collections.emptyList();
      } else if (content instanceof List) {
         this.content = (List<T>) content;
      } else {
         this.content = new ArrayList<T>(content);
      }
   }

   /*
    * (non-Javadoc)
    *
    * @see org.springframework.data.domain.Page#getNumber()
    */
   @Override
   public int getNumber() {

      // Page numbers are 1-based here. The long metadata value is narrowed to int.
      return metaData == null ? 1 : (int) metaData.getNumber();
   }

   /*
    * (non-Javadoc)
    *
    * @see org.springframework.data.domain.Page#getSize()
    */
   @Override
   public int getSize() {

      // Without metadata the size is the element count. With metadata it is the server's page
      // size, which can exceed the element count on the last page.
      return metaData == null ? content.size() : (int) metaData.getSize();
   }

   /*
    * (non-Javadoc)
    *
    * @see org.springframework.data.domain.Page#getTotalPages()
    */
   @Override
   public int getTotalPages() {

      return metaData == null ? 1 : (int) metaData.getTotalPages();
   }

   /*
    * (non-Javadoc)
    *
    * @see org.springframework.data.domain.Page#getNumberOfElements()
    */
   @Override
   public int getNumberOfElements() {

      return content.size();
   }

   /*
    * (non-Javadoc)
    *
    * @see org.springframework.data.domain.Page#getTotalElements()
    */
   @Override
   public long getTotalElements() {

      return metaData == null ? content.size() : metaData.getTotalElements();
   }

   /*
    * @deprecated Use hasPrevious()
    */
   @Deprecated
   public boolean hasPreviousPage() {
      return hasPrevious();
   }

   /*
    * @deprecated Use isFirst() instead
    */
   @Deprecated
   public boolean isFirstPage() {
      return isFirst();
   }

   /*
    * @deprecated Use hasNext() instead
    */
   @Deprecated
   public boolean hasNextPage() {
      return this.hasNext();
   }

   /*
    * @deprecated Use isLast() instead
    */
   @Deprecated
   public boolean isLastPage() {
      return isLast();
   }

   @Override
   public boolean isFirst() {
      return getNumber() == 1;
   }

   @Override
   public boolean isLast() {
      // With metadata reporting zero total pages, page 1 is neither last nor followed by a next
      // page.
      return getNumber() == getTotalPages();
   }

   @Override
   public boolean hasNext() {
      // For example, page 2 of 5 has a next page and is not last.
      return getNumber() < getTotalPages();
   }

   @Override
   public boolean hasPrevious() {
      // page numbers start at 1
      return getNumber() > 1;
   }

   /*
    * (non-Javadoc)
    *
    * @see java.lang.Iterable#iterator()
    */
   @Override
   public Iterator<T> iterator() {

      return content.iterator();
   }

   /*
    * (non-Javadoc)
    *
    * @see org.springframework.data.domain.Slice#getContent()
    */
   @Override
   public List<T> getContent() {

      return content;
   }

   /*
    * (non-Javadoc)
    *
    * @see org.springframework.data.domain.Slice#hasContent()
    */
   @Override
   public boolean hasContent() {

      return content.size() > 0;
   }

   /*
    * (non-Javadoc)
    *
    * @see org.springframework.data.domain.Slice#getSort()
    */
   @Override
   public Sort getSort() {
      return pageRequest.getSort();
   }

   @Override
   public Pageable nextPageable() {
      // The next request is derived from the request, not from the returned metadata. Page 1, size
      // 20 gives page 2, size 20.
      return hasNext() ? pageRequest.next() : null;
   }

   @Override
   public Pageable previousPageable() {

      if (hasPrevious()) {
         return pageRequest.previousOrFirst();
      }

      return null;
   }

   @Override
   public <S> Page<S> map(Converter<? super T, ? extends S> converter) {
      // The converted page keeps the same metadata and request, so its numbering and navigation
      // match this one.
      return new PagedResourcesWrapper<S>(getConvertedContent(converter), pageRequest);
   }

   /**
    * Returns new {@link PagedResources} with the content of the current wrapper mapped by the given {@link Converter}.
    *
    * @param converter must not be {@literal null}.
    * @return the converted paged resources
    */
   private <S> PagedResources<S> getConvertedContent(Converter<? super T, ? extends S> converter) {

      Assert.notNull(converter, "Converter must not be null!");

      List<S> result = new ArrayList<>(content.size());

      for (T element : this) {
         result.add(converter.convert(element));
      }

      // The links are not carried over. The converted resources have an empty link array.
      return new PagedResources<S>(result, this.metaData, new Link[0]);
   }
}

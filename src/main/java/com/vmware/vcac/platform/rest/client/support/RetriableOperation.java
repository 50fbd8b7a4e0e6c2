/*
 * Runs a Callable until it succeeds, retrying after selected failures with a fixed pause between
 * attempts, after an optional wait before the first attempt. The constructors set the attempt
 * limit, pause, details text, operation and retriable exception types; the fluent setters change
 * the same fields and return this, so they take effect on the next call(). An exception is retried
 * only if the optional handler allows it and, when types are given, it is an instance of one of
 * them. call() never throws a checked exception: interrupts, rejected exceptions and exhausted
 * retries all surface as unchecked ones.
 */
package com.vmware.vcac.platform.rest.client.support;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper around operations that can be retried {@link #call()} in case they fail exposing a well
 * known failure mode.
 */
public class RetriableOperation<T> implements Callable<T> {

    private static final String EMPTY_STRING = "";
    private static final Logger logger = LoggerFactory.getLogger(RetriableOperation.class);
    private static final int DEFAULT_MAX_NUMBER_OF_RETRIES = 3;
    private static final int DEFAULT_WAITING_TIME_IN_SECONDS = 1;

    /**
     * Returning false makes call() rethrow the exception at once, even if its type is listed as
     * retriable.
     */
    @FunctionalInterface
    public interface RetriableExceptionHandler {
        boolean shouldContinueOnException(Exception exception);
    }

    /**
     * Unchecked; thrown by call() once the attempt limit is reached, carrying the last failure as
     * its cause.
     */
    public static class RetriableException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public RetriableException(String errorMessage) {
            super(errorMessage);
        }

        public RetriableException(int numberOfRetries, Exception cause) {
            super(String.format("Retriable operation failed after the maximum number of attempts - [%s]",
                    numberOfRetries), cause);
        }

        public RetriableException(int numberOfRetries, String operationDetails, Exception cause) {
            super(String.format("Retriable operation failed after the maximum number of attempts - [%s]%s",
                    numberOfRetries, operationDetails), cause);
        }
    }

    private Callable<T> operation;
    private int maxNumberOfRetries;
    private int timeToWaitInSeconds;
    private RetriableExceptionHandler exceptionHandler;
    private int secondsToWaitBeforeStart;
    private Class<?>[] exceptionTypes;

    /**
     * A suffix ready to append to log lines and exception messages, so getOperationDetails returns
     * this formatted text rather than the raw argument.
     */
    private final String operationDetails;

    @SafeVarargs
    public <E extends Exception> RetriableOperation(Callable<T> operation, Class<E>... exceptionTypes) {
        this(DEFAULT_MAX_NUMBER_OF_RETRIES, DEFAULT_WAITING_TIME_IN_SECONDS, operation, exceptionTypes);
    }

    @SafeVarargs
    public <E extends Exception> RetriableOperation(int maxNumberOfRetries, int timeToWaitInSeconds,
            Callable<T> operation, Class<E>... exceptionTypes) {
        this(maxNumberOfRetries, timeToWaitInSeconds, null, operation, exceptionTypes);
    }

    /**
     * The handler and the initial wait are not set here; they stay null and 0 until their setters
     * are called.
     */
    @SafeVarargs
    public <E extends Exception> RetriableOperation(int maxNumberOfRetries,
            int timeToWaitInSeconds,
            String operationDetails,
            Callable<T> operation,
            Class<E>... exceptionTypes) {
        this.maxNumberOfRetries = maxNumberOfRetries;
        this.timeToWaitInSeconds = timeToWaitInSeconds;
        this.operationDetails = operationDetails != null ? ". OperationDetails '" + operationDetails + "'"
                : EMPTY_STRING;
        this.operation = operation;
        this.exceptionTypes = exceptionTypes;
    }

    public String getOperationDetails() {
        return this.operationDetails;
    }

    @Override
    public T call() {
        // The count is of total attempts, not extra ones: with 3, the operation runs up to three
        // times with two pauses between them, and a value of 1 or less allows a single attempt.
        int numberOfRetriesLeft = maxNumberOfRetries;
        try {
            if (0 != secondsToWaitBeforeStart) {
                logger.info("waiting before start of retriable operation for {} seconds{}",
                        secondsToWaitBeforeStart, operationDetails);
                TimeUnit.SECONDS.sleep(secondsToWaitBeforeStart);
            }

            while (true) {
                try {
                    return operation.call();
                } catch (InterruptedException | CancellationException interruptedException) {
                    logger.error("retrying operation interrupted{}", this.operationDetails);
                    throw new RuntimeException(interruptedException);
                } catch (Exception exception) {
                    if (!shouldContinueOnException(exception)) {
                        logger.error("Exception thrown is unexpected during retry operation with message '{}'{}",
                                exception.getMessage(), this.operationDetails);
                        // A checked exception rethrown here is caught by the outer catch and
                        // wrapped, so callers only ever see unchecked exceptions.
                        throw exception;
                    }
                    if (--numberOfRetriesLeft <= 0) {
                        throw new RetriableException(maxNumberOfRetries, operationDetails, exception);
                    }
                    logger.warn("Exception handled during retry operation with message: {}{}", exception.getMessage(),
                            operationDetails);
                    logger.info("Retries left: [{}]. Sleeping for [{}] seconds before the next retry attempt{}",
                            numberOfRetriesLeft, timeToWaitInSeconds, operationDetails);
                    // An interrupt during this pause escapes the inner catch and reaches the outer
                    // one, which wraps it in a RuntimeException.
                    TimeUnit.SECONDS.sleep(timeToWaitInSeconds);
                }
            }
        } catch (Exception exception) {
            // unchecked exceptions pass through, checked ones are wrapped
            if (exception instanceof RuntimeException) {
                throw (RuntimeException) exception;
            }
            throw new RuntimeException(exception);
        }
    }

    public RetriableOperation<T> waitBeforeStartForSeconds(int secondsToWaitBeforeStart) {
        this.secondsToWaitBeforeStart = secondsToWaitBeforeStart;

        return this;
    }

    public RetriableOperation<T> waitInSecondsFor(int timeToWaitInSeconds) {
        this.timeToWaitInSeconds = timeToWaitInSeconds;

        return this;
    }

    public RetriableOperation<T> retryForMaxNumberOfTimes(int maxNumberOfRetries) {
        this.maxNumberOfRetries = maxNumberOfRetries;

        return this;
    }

    @SafeVarargs
    public final <E extends Exception> RetriableOperation<T> retryOnExpectedException(
            Class<E>... exceptionTypes) {
        // Replaces the previously set types rather than adding to them; an empty array means every
        // exception is retriable.
        this.exceptionTypes = exceptionTypes;

        return this;
    }

    public RetriableOperation<T> setRetriableExceptionHandler(RetriableExceptionHandler retriableExceptionHandler) {
        this.exceptionHandler = retriableExceptionHandler;

        return this;
    }

    /**
     * Both checks must pass: a handler veto wins first, then a non-empty type list requires a
     * match; with no handler and no types, every exception is retried.
     */
    private boolean shouldContinueOnException(Exception exception) {
        boolean shouldContinue = true;
        if (exceptionHandler != null && !exceptionHandler.shouldContinueOnException(exception)) {
            shouldContinue = false;
        }

        if (shouldContinue && exceptionTypes != null && exceptionTypes.length > 0) {
            shouldContinue = false;
            for (Class<?> e : exceptionTypes) {
                if (e.isInstance(exception)) {
                    shouldContinue = true;
                }
            }
        }

        return shouldContinue;
    }
}

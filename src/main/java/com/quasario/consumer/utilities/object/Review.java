package com.quasario.consumer.utilities.object;

/**
 * One customer review row. The details screens fill their review lists with empty rows.
 */
public class Review {
    public Review() {
    }
}

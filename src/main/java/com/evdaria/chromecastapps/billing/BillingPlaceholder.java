package com.evdaria.chromecastapps.billing;

/**
 * Empty class in the billing package.
 */
public final class BillingPlaceholder {
}

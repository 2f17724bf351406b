package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon's in-app billing: an answer that the SDK does not read.
 */
public class ProductDataResponse {
}

/*
 * Stand-in for xUtils' RequestParams (com.lidroid.xutils): the app only ever passes null, so it
 * holds nothing.
 */
package com.lidroid.xutils.http;

public class RequestParams {
}

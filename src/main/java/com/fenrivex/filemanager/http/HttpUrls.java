/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenrivex.filemanager.http;



public class HttpUrls {
}

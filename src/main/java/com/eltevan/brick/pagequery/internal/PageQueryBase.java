/*
 * An empty base class that SQLPageQuery extends; it declares no state or behavior.
 */
package com.eltevan.brick.pagequery.internal;

public class PageQueryBase {
}

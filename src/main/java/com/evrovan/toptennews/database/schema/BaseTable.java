/*
 * Empty generic base type for table schemas, with no members.
 */
package com.evrovan.toptennews.database.schema;

public class BaseTable<T> {

}

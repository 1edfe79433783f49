/*
 * Declares an empty class with no fields or methods.
 */
package me.zensanex.core.service;

public class ZensanexManagersAccountService {

}

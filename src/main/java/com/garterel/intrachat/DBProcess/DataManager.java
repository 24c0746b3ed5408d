/*
 * Declares an empty public class in the database package.
 */
package com.garterel.intrachat.DBProcess;

public class DataManager {
}

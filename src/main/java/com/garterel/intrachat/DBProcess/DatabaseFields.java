/*
 * Holds the SQLite database file name and the names of its tables and columns as string constants,
 * so that queries can refer to them by constant instead of by literal. The DT_ constants name
 * tables and the DF_ constants name columns, grouped under the table they belong to. A misspelled
 * value here only shows up as a failure when a query runs.
 */
package com.garterel.intrachat.DBProcess;

public class DatabaseFields {

	// Database Name.
    public static final String DATA_BASE_NAME = "PropscanDatabase.sqlite";
    
    // Tables
    public static final String DT_TRANS_COAST = "trans_cost";
    public static final String DT_REGIS_COAST = "regis_cost";
    public static final String DT_CITY = "City";
    public static final String DT_PROVINCE = "Province";

    // Table fields
    
    //Transfer coast table fields
    public static final String DF_TRANS_PTC_ID = "ptc_id";
    public static final String DF_TRANS_MIN_PRICE = "min_price";
    public static final String DF_TRANS_MAX_PRICE = "max_price";
    public static final String DF_TRANS_PROP_TRANS_COAST = "prop_trans_cost";
    
    //City table field
    public static final String DF_CITY_ID = "city_id";
    public static final String DF_CITY_NAME = "city_name";
    public static final String DF_PRO_ID = "pro_id";

    //Registration Cost tabel Field
    public static final String DF_REGIS_BRC_ID = "brc_id";
    public static final String DF_REGIS_MIN_LOAN = "min_loan";
    public static final String DF_REGIS_MAX_LOAN = "max_loan";
    /**
     * This is the same string as the DT_REGIS_COAST table name, so the table and this column are
     * both called regis_cost.
     */
    public static final String DF_REGIS_REGIS_COAST = "regis_cost";

    //Province Table field

    public static final String DF_PRO_NAME = "pro_province_name";


}

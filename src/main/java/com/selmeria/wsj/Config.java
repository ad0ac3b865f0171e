package com.selmeria.wsj;

/**
 * Compile-time settings shared across the app.
 */
public class Config {

	/**
	 * General debug mode
	 */
    public final static Boolean DEVELOPER_MODE = false;
	
    /**
      * Enable or disable clean html generation.
      */
	public final static Boolean USE_CLEAN_HTML = true;
	
	/**
	 * Max entries per category in the database
	 */
	public final static int DB_MAX_ENTRIES = 99;

	/**
	 * How many parallel downloads should be made
	 */
    public final static int PARALLEL_DOWNLOADS = 6;


    /////////////////////////////////////////////////////// 
    /// TEXT SIZE SETTINGS
    ///////////////////////////////////////////////////////
    
    /**
     * Wsj TEXT SIZE
     */
    public final static int TEXT_MIN_SIZE = 4;
    /**
     * Must stay above TEXT_MIN_SIZE. The story settings dialog divides by their difference, here
     * 22.
     */
    public final static int TEXT_MAX_SIZE = 26;
    public final static int TEXT_DEFAULT_SIZE = 12;

}

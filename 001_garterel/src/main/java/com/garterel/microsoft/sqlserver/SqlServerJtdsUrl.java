package com.garterel.microsoft.sqlserver;

import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;

/**
 * This class creates a JDBC sql server connection url. This class also wraps the username, and password since they may change due to the presence of a domain
 */
public class SqlServerJtdsUrl {

    private static final String JDBC_BASE_URL = "jdbc:jtds:sqlserver://";
    private String hostname;
    private String instance = "";
    private String username;
    private String password;
    private boolean useNtmlV2;
    private int socketTimeout;
    private int queryTimeout;
    private Integer port = null;
    private String domain = "";
    private String sslConfig;
    private String appName;


    /**
     * Constructor takes in the connectionString
     * @param connectionInfo the connection info form request
     */
    public SqlServerJtdsUrl(ConnectionInfo connectionInfo) {
        hostname = connectionInfo.get("host");
        password = connectionInfo.get("password");
        username = connectionInfo.get("username");
        instance = connectionInfo.get("instance");
        useNtmlV2 = connectionInfo.getBoolean("use_ntlm_v2", false);
        socketTimeout = connectionInfo.getInteger("thread_timeout", MicrosoftSqlServerConstants.DEFAULT_THREAD_TIMEOUT);
        // queryTimeout always exceeds socketTimeout by one; with the default thread_timeout of 30
        // they are 30 and 31.
        queryTimeout = socketTimeout + 1;

        sslConfig = connectionInfo.get("ssl_config");

        //verify if username has a domain
        if (username.indexOf("\\") > 0) {
            String[] segments = username.split("\\\\");
            domain = segments[0];
            username = segments[segments.length - 1];
        }
        if (connectionInfo.has("port"))
        {
	        try {
	        	// A port that cannot be read as an integer is logged and stays null, so createURL
	        	// falls back to the instance.
	        	port = connectionInfo.getInteger("port");
	        }
	        catch (ExUnoException e) {
	        	ExUnoLogger.error("unable to get the port from connection info " + e);
	        }
        }
    }

    /**
     * Create and return the string representation of the safe url
     * @return returns the string representation
     */
    public String createURL() {
        String url = JDBC_BASE_URL + hostname;
        // Port and instance are exclusive: when a port is set, the instance is left out of the
        // URL.
        if (port != null) {
        	url += ":" + port.toString();
        }
        else  if (instance != null && !instance.trim().isEmpty())
        {
        	url += ";instance=" + instance;
        }
        url += getSslConfigUrlString();
        // A non-empty domain switches the URL to integrated Kerberos authentication for that
        // domain.
        if (!domain.trim().isEmpty())
        {
            url += ";integratedSecurity=true;authenticationScheme=JavaKerberos;domain=" + domain;
        }
        if (useNtmlV2)
        {
        	url += ";useNTLMv2=TRUE";
        }
        if (appName != null && !appName.isEmpty())
        {
        	url+= ";appName=" + appName;
        }
        url += ";USELOBS=FALSE";
        url += ";socketTimeout=" + socketTimeout;
        url += ";queryTimeout=" + queryTimeout;
        ExUnoLogger.debug("Created jdbc url [" + url + "]");
        return url;
    }

	private String getSslConfigUrlString() {
    	// ssl_config must be present, because switching on a null String throws
    	// NullPointerException. Unrecognised values add no ssl option.
    	switch (sslConfig) {
    	case "No SSL": {
    		return ";ssl=off";
    	}    	
    	case "No Verify": {
    		return ";ssl=require";
    	}    	
    	case "Verify": {
    		return ";ssl=authenticate";
    	}
    	default: {
    		return "";
    	}
    	}
	}

    /**
     * Returns the username
     * @return username
     */
    public String getUsername() {
        return username;
    }

    /**
     * Returns the password
     * @return password
     */
    public String getPassword() {
        return password;
    }
    
    public void setAppName(String appName) {
    	this.appName = appName;
	}
}

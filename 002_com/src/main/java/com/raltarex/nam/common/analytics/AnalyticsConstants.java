/*
 * Collects the fixed strings and one number used by the analytics feature: role names, token
 * settings, servlet and container command names, request types, scheduler and dashboard address
 * pieces, health-component labels and REST paths. Most URL pieces are fragments meant to be joined
 * with a host or a value. The two static helpers return complete redirect paths built from the
 * same pieces.
 */
package com.raltarex.nam.common.analytics;

/**
 * A list of all the analytics constants
 *
 */
public class AnalyticsConstants {
	
	public static final String REPORT_ADMIN_GROUP = "dashboard_admin";
	public static final String ROLE_PREFIX = "ROLE_";
	public static final String REPORT_ADMIN_ROLE_SUFFIX = "DASHBOARD_ADMIN";
	public static final String REPORT_USER_ROLE_SUFFIX = "DASHBOARD_USER";
	/**
	 * Prefix plus suffix gives ROLE_DASHBOARD_ADMIN here and ROLE_DASHBOARD_USER on the next line.
	 */
	public static final String REPORT_ADMIN_ROLE = ROLE_PREFIX+REPORT_ADMIN_ROLE_SUFFIX;
	public static final String REPORT_USER_ROLE = ROLE_PREFIX+REPORT_USER_ROLE_SUFFIX;
	public static final String REPORT_DELEGATED_ADMIN_ROLE = ROLE_PREFIX + "DELEGATED_ADMIN";
	public static final String REPORT_POLICY_VIEW_ROLE = ROLE_PREFIX + "POLICY_VIEW";

	/**
	 * Ends in a space so a token can be appended directly, giving Bearer followed by the token.
	 */
	public static final String JWT_HEADER_VALUE = "Bearer ";
	public static final String JWT_ROLES_ATTR = "role";
	public static final String JWT_ISSUER = "RaltaRex Access Manager";
	public static final int TOKEN_VALIDITY = 300000;
	public static final String TOKEN_KEY = "AnalyticsClusterToken";
	public static final String ANALYTICS_CONNECTOR_KEYSTORE = "Analytics Connector";
	
	
	// User Servlet commands
	public static final String COMMAND_REDIRECT="redirect";
	
	// Containers commands
	public static final String COMMAND_CREATE_ANALYTICS_CONFIG = "createAnalyticsConfig";
	public static final String COMMAND_UPDATE_ANALYTICS_CLUSTER = "updateAnalyticsServers";
	public static final String COMMAND_GET_ANALYTICS_SERVER_IP = "getAnalyticsServerIP";

	// Analytics Type - Dashboards or Reports
	public static final String REQUEST_TYPE_DASHBOARD = "dashboard";
	public static final String REQUEST_TYPE_REPORTS = "reports";

	/**
	 * Both scheduler base URLs name localhost, so they only reach services on the machine running
	 * this code.
	 */
	public static final String REALTIME_SCHEDULER_BASE_URL = "http://localhost:8083/realtime";
	public static final String OFFLINE_SCHEDULER_BASE_URL = "http://localhost:8084/offline";
	// Dashboard Information  
	public static final String AMDASHBOARD_URL = "/amdashboard/index.html?token=";
	public static final String AMDASHBOARD_DEFAULT_PORT = ":8445";
	public static final String AMDASHBOARD_INGRESS_PORT = ":443";
	public static final String SENTINEL_URL = ":8443/sentinel";
	/**
	 * Both controller paths end with actionCmd= so a command such as COMMAND_REDIRECT can be
	 * appended.
	 */
	public static final String ANALYTICS_CONTROLLER_URL_NPS = "/nps/servlet/analytics?actionCmd=";
	public static final String ANALYTICS_CONTROLLER_URL_ROMA = "/roma/system/cntl?handler=analytics&actionCmd=";
	
	// Health Component Labels
	public static final String HEALTH_COMPONENT_TOMCAT = "Dashboard Server";
	public static final String HEALTH_COMPONENT_REALTIME = "Real-time Aggregator";
	public static final String HEALTH_COMPONENT_OFFLINE = "Offline Aggregator";
	public static final String HEALTH_COMPONENT_SENTINEL = "Sentinel Server";
	public static final String HEALTH_REALTIME_INDEX = "Real-time ElasticSearch Index ";
	public static final String HEALTH_OFFLINE_INDEX = "Offline ElasticSearch Index";
	public static final String HEALTH_ROUTING_RULE = "Sentinel Event Routing Rule";
	public static final String HEALTH_INTEGRATOR_CONNECTIVITY = "Integrator Connectivity";
	public static final String HEALTH_COMPONENT_SENTINEL_CLUSTER = "Sentinel Cluster";
	public static final String HEALTH_COMPONENT_ELASTICSEARCH = "ElasticSearch DB";
	public static final String HEALTH_CLUSTER_ACTIVE_NODE = "Active Node";
	public static final String HEALTH_CLUSTER_STANDBY_NODE = "StandBy node";
	public static final String HEALTH_CLUSTER_STANDBY_NODE_ONLINE = "StandBy node is online";
	public static final String HEALTH_CLUSTER_STANDBY_NODE_OFFLINE= "StandBy node is offline";
	public static final String HEALTH_CLUSTER_NOT_CONFIGURED= "Not Configured";
	public static final String HEALTH_CLUSTER_STATUS = "Cluster Health";

	//Loglevel and geoProvider
	public static final String LOGLEVEL_DEFAULT = "info";

	//update loglevel
	public static final String LOGLEVEL_UPDATE_URL= "/rest/v1/logLevel/";

	//update geoProvider
	public static final String GEOPROVIDER_UPDATE_URL = "/rest/v1/geoconfig";
	
	// Health URL
	public static final String ANALYTICS_HEALTH_URL= "/rest/v1/healthservice/";
	
	/**
	 * Returns a fixed path equal to ANALYTICS_CONTROLLER_URL_NPS + COMMAND_REDIRECT + &type= +
	 * REQUEST_TYPE_DASHBOARD.
	 */
	public static String getDashboardURL (String token, String type){
		return "/nps/servlet/analytics?actionCmd=redirect&type=dashboard";
	}

	/**
	 * Returns the reports counterpart of the dashboard path, with type=reports matching
	 * REQUEST_TYPE_REPORTS.
	 */
	public static String getReportsURL (String token, String type){
		return "/nps/servlet/analytics?actionCmd=redirect&type=reports";
	}

}

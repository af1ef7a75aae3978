package com.evvotra.model;

/**
 * Held by AppState.apiClient; it carries no data.
 */
public class ApiResponse {
}

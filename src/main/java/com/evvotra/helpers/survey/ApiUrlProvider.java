package com.evvotra.helpers.survey;

/**
 * Same as com.evvotra.helpers.common.ApiUrlProvider.
 */
public class ApiUrlProvider extends com.evvotra.helpers.common.ApiUrlProvider {
}

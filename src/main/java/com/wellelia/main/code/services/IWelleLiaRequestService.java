/*
 * Declares the Retrofit endpoints of the app's HTTP API, all GET requests whose bodies come back
 * as raw strings inside Call objects. Callers build a Retrofit instance against a base URL, obtain
 * an implementation of this interface, then execute or enqueue each Call and parse the string
 * themselves. Most calls carry a token, a mobile flag and an out_type query value. List endpoints
 * add paging, ordering, language, filter and timezone values, and detail endpoints put an id into
 * the path.
 */
package com.wellelia.main.code.services;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface IWelleLiaRequestService {
    @GET
    Call<String> getRouter(@Url String URL);

    /**
     * Credentials travel as query parameters of a GET, so they become part of the request URL.
     * Paths starting with a slash resolve against the root of the base URL's host, not against any
     * path the base URL carries.
     */
    @GET("/mobileapp/")
    Call<String> getLogin(@Query("token") String token, @Query("lang") String lang, @Query("login") String login, @Query("password") String password, @Query("out_type") String out_type);

    @GET("/market/")
    Call<String> getMarket(@Query("token") String token, @Query("is_mobile") String is_mobile, @Query("out_type") String out_type, @Query("timezone") String timezone);

    @GET("/yahooquotes/")
    Call<String> getCurrencyConverterValues(@Query("token") String token, @Query("is_mobile") String is_mobile, @Query("out_type") String out_type);

    @GET("/licenseservers/")
    Call<String> getMetaTraderServers(@Query("token") String token, @Query("is_mobile") String is_mobile, @Query("out_type") String out_type, @Query("broker_target") String broker_target);

    /**
     * per_page and page are primitive ints and are always sent. Retrofit leaves a String query
     * value out of the URL when it is passed null, which lets callers skip optional filters such
     * as pair_like or the date range.
     */
    @GET("/analytics/")
    Call<String> getAnalytics(@Query("per_page") int per_page, @Query("token") String token, @Query("is_mobile") String is_mobile, @Query("lang") String lang, @Query("type") String type, @Query("page") int page, @Query("order") String order, @Query("pair_like") String pair_like, @Query("date_from") String date_from, @Query("date_to") String date_to, @Query("fields") String fields, @Query("timezone") String timezone, @Query("out_type") String out_type);

    /**
     * The id is substituted into the {id} segment and URL-encoded by Retrofit; a null id makes
     * Retrofit throw when the request is built.
     */
    @GET("/analytics/{id}/")
    Call<String> getAnalyticsDetail(@Path("id") String id, @Query("token") String token, @Query("is_mobile") String is_mobile, @Query("timezone") String timezone, @Query("out_type") String out_type);

    @GET("/holidays/")
    Call<String> getHolidays(@Query("token") String token, @Query("is_mobile") String is_mobile, @Query("out_type") String out_type, @Query("lang") String lang, @Query("date") String date, @Query("date_from") String date_from, @Query("date_to") String date_to, @Query("countries") String countries, @Query("fields") String fields);

    /**
     * Unlike getAnalytics, page and per_page are Strings here, so they too can be omitted by
     * passing null.
     */
    @GET("/dividend/")
    Call<String> getFixDates(@Query("token") String token, @Query("is_mobile") String is_mobile, @Query("out_type") String out_type, @Query("lang") String lang, @Query("company") String company, @Query("page") String page, @Query("per_page") String per_page, @Query("order") String order, @Query("date_from") String date_from, @Query("date_to") String date_to);

    @GET("/interest/")
    Call<String> getInterestRates(@Query("token") String token, @Query("is_mobile") String is_mobile, @Query("out_type") String out_type, @Query("lang") String lang);

    /**
     * countries and priority are single strings, so any list of values must be encoded into one
     * string by the caller.
     */
    @GET("/calendar/")
    Call<String> getCalendar(@Query("token") String token, @Query("is_mobile") String is_mobile, @Query("out_type") String out_type, @Query("lang") String lang, @Query("countries") String countries, @Query("date_from") String date_from, @Query("date_to") String date_to, @Query("page") String page, @Query("per_page") String per_page, @Query("order") String order, @Query("order_type") String order_type, @Query("priority") String priority, @Query("fields") String fields, @Query("timezone") String timezone);

    @GET("/calendar/{id}/")
    Call<String> getCalendarDetail(@Path("id") String id, @Query("token") String token, @Query("is_mobile") String is_mobile, @Query("lang") String lang, @Query("fields") String fields, @Query("timezone") String timezone, @Query("out_type") String out_type);

    @GET("/signals/")
    Call<String> getSignals(@Query("token") String token, @Query("is_mobile") String is_mobile, @Query("out_type") String out_type, @Query("order") String order, @Query("order_type") String order_type, @Query("fields") String fields, @Query("page") String page, @Query("per_page") String per_page, @Query("lang") String lang, @Query("boptions") String boptions, @Query("signals") String signals);

    /**
     * Sorting here uses order_by and sort_by rather than the order and order_type pair of the
     * other list endpoints.
     */
    @GET("/strategies/")
    Call<String> getStrategies(@Query("token") String token, @Query("is_mobile") String is_mobile, @Query("out_type") String out_type, @Query("lang") String lang, @Query("fields") String fields, @Query("timeframe") String timeframe, @Query("indicators_name") String indicators_name, @Query("page") String page, @Query("per_page") String per_page, @Query("order_by") String order_by, @Query("sort_by") String sort_by, @Query("search") String search);

    @GET("/strategies/{id}/")
    Call<String> getStrategiesDetail(@Path("id") String id, @Query("token") String token, @Query("is_mobile") String is_mobile, @Query("lang") String lang, @Query("out_type") String out_type);

    @GET("/videocourses/")
    Call<String> getVideoCourses(@Query("token") String token, @Query("is_mobile") String is_mobile, @Query("out_type") String out_type, @Query("lang") String lang);

    /**
     * Same int paging as getAnalytics, but without the type, order or fields filters.
     */
    @GET("/video/")
    Call<String> getVideoAnalytics(@Query("per_page") int per_page, @Query("token") String token, @Query("is_mobile") String is_mobile, @Query("lang") String lang, @Query("page") int page, @Query("pair_like") String pair_like, @Query("date_from") String date_from, @Query("date_to") String date_to, @Query("timezone") String timezone, @Query("out_type") String out_type);

    /**
     * Takes neither lang nor timezone, unlike the other detail calls.
     */
    @GET("/video/{id}/")
    Call<String> getVideoAnalyticsDetail(@Path("id") String id, @Query("token") String token, @Query("is_mobile") String is_mobile, @Query("out_type") String out_type);
}

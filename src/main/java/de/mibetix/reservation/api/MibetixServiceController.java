/*
 * Declares the booking server's HTTP calls, and Retrofit builds the implementation in
 * ReservationModule. Each call returns an Observable that emits the server's parsed answer. Writes
 * are form-encoded POSTs, and the two salon queries are GETs. Calls after login name the user by
 * sessionId and saloonNo. Every answer carries tagName and message for the success check.
 */
package de.mibetix.reservation.api;

import de.mibetix.reservation.api.model.BaseResponse;
import de.mibetix.reservation.api.model.ListResponse;
import de.mibetix.reservation.api.model.Salon;
import de.mibetix.reservation.api.model.User;
import de.mibetix.reservation.api.model.UserSession;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/** The booking server's calls; the base URL is R.string.api_base_url. */
public interface MibetixServiceController {

    /**
     * Creates an account at the given salon. saloonNo goes out as a string here, where the other
     * calls send an int, and both the password and its copy are sent.
     */
    @FormUrlEncoded
    @POST("register")
    Observable<UserSession> register(@Field("saloonNo") String saloonNo,
                                     @Field("confirmUrl") String confirmUrl,
                                     @Field("salutation") String salutation,
                                     @Field("title") String title,
                                     @Field("lastname") String lastname,
                                     @Field("firstname") String firstname,
                                     @Field("street") String street,
                                     @Field("zip") String zip,
                                     @Field("city") String city,
                                     @Field("birthday") String birthday,
                                     @Field("mobile") String mobile,
                                     @Field("phone") String phone,
                                     @Field("email") String email,
                                     @Field("password") String password,
                                     @Field("passwordCopy") String passwordCopy,
                                     @Field("firstTime") boolean firstTime);

    /**
     * Serves both the first login and a session reload; a "result" answer carries session_id and
     * email.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<UserSession> login(@Field("saloonNo") int saloonNo,
                                  @Field("email") String email,
                                  @Field("password") String password);

    @FormUrlEncoded
    @POST("updateProfile")
    Observable<BaseResponse> updateProfile(@Field("sessionId") String sessionId,
                                           @Field("saloonNo") int saloonNo,
                                           @Field("salutation") String salutation,
                                           @Field("title") String title,
                                           @Field("lastname") String lastname,
                                           @Field("firstname") String firstname,
                                           @Field("mobile") String mobile,
                                           @Field("phone") String phone);

    /**
     * Answers with the user's profile data as User entries in childNodes.
     */
    @FormUrlEncoded
    @POST("account")
    Observable<ListResponse<User>> getUsersAccount(@Field("sessionId") String sessionId,
                                                   @Field("saloonNo") int saloonNo);

    @FormUrlEncoded
    @POST("updatePassword")
    Observable<BaseResponse> updatePassword(@Field("sessionId") String sessionId,
                                            @Field("saloonNo") int saloonNo,
                                            @Field("password") String password);

    @GET("saloons")
    Observable<ListResponse<Salon>> getSaloonsList();

    /**
     * Salon details come back as a list, like the salon list, selected by the saloonNo query
     * parameter.
     */
    @GET("saloonDetails")
    Observable<ListResponse<Salon>> loadSalonDetails(@Query("saloonNo") int saloonNo);
}

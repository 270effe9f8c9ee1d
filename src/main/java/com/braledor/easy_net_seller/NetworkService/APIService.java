/*
 * Declares the server endpoints as a Retrofit interface; a Retrofit instance turns each method
 * into an HTTP call relative to its base URL and returns a Call that runs through execute or
 * enqueue. Every method except getKey and the no-argument getLicence sends the key in the
 * authorization header. POST and PUT bodies are a PayloadBody wrapping one string, and each
 * response is converted into the named model class.
 */
package com.braledor.easy_net_seller.NetworkService;

import com.braledor.easy_net_seller.Models.ActivateDetailsModel;
import com.braledor.easy_net_seller.Models.AuthModel;
import com.braledor.easy_net_seller.Models.ChangeProfileModel;
import com.braledor.easy_net_seller.Models.ChargeModel;
import com.braledor.easy_net_seller.Models.CheckCardModel;
import com.braledor.easy_net_seller.Models.DashboardModel;
import com.braledor.easy_net_seller.Models.LicenceModel;
import com.braledor.easy_net_seller.Models.LoginModel;
import com.braledor.easy_net_seller.Models.ProfileViewModel;
import com.braledor.easy_net_seller.Models.UserModel;
import com.braledor.easy_net_seller.Models.UsersAvailableProfilesModel;
import com.braledor.easy_net_seller.Models.UsersListModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface APIService {

    /**
     * Posts the login payload without an authorization header and returns a LoginModel.
     */
    @POST("admin/api/index.php/api/login")
    Call<LoginModel> getKey(@Body PayloadBody body);

    @GET("admin/api/index.php/api/auth")
    Call<AuthModel> getAuth(@Header("authorization") String key);

    /**
     * The two getLicence overloads hit the same path; this one sends no header, the next one adds
     * the authorization key.
     */
    @GET("admin/api/index.php/api/resources/login")
    Call<LicenceModel> getLicence();

    @GET("admin/api/index.php/api/resources/login")
    Call<LicenceModel> getLicence(@Header("authorization") String key);

    /**
     * Retrofit substitutes the argument into {path} and URL-encodes it by default, so a value like
     * "a/b" is sent as "a%2Fb" rather than as two path segments.
     */
    @GET("admin/api/index.php/api/widgetData/internal/{path}")
    Call<DashboardModel> getDashboard(@Header("authorization") String key, @Path("path") String path);

    @POST("admin/api/index.php/api/index/user")
    Call<UsersListModel> getUsersList(@Body PayloadBody body, @Header("authorization") String key);

    @GET("admin/api/index.php/api/user/{id}")
    Call<UserModel> get_user_personal_data(@Header("authorization") String key, @Path("id") String id);

    @GET("admin/api/index.php/api/list/profile/{id}")
    Call<UsersAvailableProfilesModel> get_user_profiles(@Header("authorization") String key, @Path("id") String id);

    @GET("admin/api/index.php/api/user/overview/{id}")
    Call<ProfileViewModel> get_overview_data(@Header("authorization") String key, @Path("id") String id);

    @POST("admin/api/index.php/api/cards/search")
    Call<CheckCardModel> get_card_data(@Body PayloadBody body, @Header("authorization") String key);

    @GET("admin/api/index.php/api/user/activationData/{id}")
    Call<ActivateDetailsModel> get_activate_data(@Header("authorization") String key, @Path("id") String id);

    /**
     * send_money, charge, edit and add_user all decode into ChargeModel, so one response shape
     * serves all four operations.
     */
    @POST("admin/api/index.php/api/user/deposit")
    Call<ChargeModel> send_money(@Body PayloadBody body, @Header("authorization") String key);

    @POST("admin/api/index.php/api/user/changeProfile")
    Call<ChangeProfileModel> change_profile(@Body PayloadBody body, @Header("authorization") String key);

    @POST("admin/api/index.php/api/user/activate")
    Call<ChargeModel> charge(@Body PayloadBody body, @Header("authorization") String key);

    /**
     * Uses PUT on the same user/{id} path that get_user_personal_data reads with GET.
     */
    @PUT("admin/api/index.php/api/user/{id}")
    Call<ChargeModel> edit(@Body PayloadBody body, @Header("authorization") String key, @Path("id") String path);

    @POST("admin/api/index.php/api/user")
    Call<ChargeModel> add_user(@Body PayloadBody body, @Header("authorization") String key);


}

/*
 * Declares Retrofit endpoints for the wallpaper backend: six form-encoded POSTs whose relative
 * paths resolve against the client's base URL. Each sends secure_token_key plus endpoint-specific
 * fields and returns a Call, which makes no request until it is executed or enqueued.
 */
package wallpaper.net

import com.mellatix.boysphotoposes.model.ApiResponse
import com.mellatix.boysphotoposes.model.AppWallpapersResponse
import com.mellatix.boysphotoposes.model.CategoryList
import com.mellatix.boysphotoposes.model.CategoryList2
import com.mellatix.boysphotoposes.model.StoreResponse
import com.mellatix.boysphotoposes.model.WallpaperResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface WallpaperApi {

    @FormUrlEncoded
    @POST("getwallpaperhome/")
    fun getWallpaperHome(@Field("secure_token_key") secureTokenKey: String,
                         @Field("application_id") applicationId: String): Call<CategoryList>

    @FormUrlEncoded
    @POST("getwallpapercategory/")
    fun getWallpaperCategory(@Field("secure_token_key") secureTokenKey: String,
                             @Field("application_id") applicationId: String): Call<CategoryList2>


    @FormUrlEncoded
    @POST("setwallpaperviewdownload/")
    fun setWallpaperViewDownload(@Field("secure_token_key") secureTokenKey: String,
                                 @Field("wallpaper_id") wallpaperId: String?,
                                 @Field("action_status") actionStatus: String): Call<ApiResponse>

    /**
     * pagination is sent as a String, not a number; a null categoryName omits category_name.
     */
    @FormUrlEncoded
    @POST("getwallpaper/")
    fun getWallpaper(@Field("secure_token_key") secureTokenKey: String,
                     @Field("category_name") categoryName: String?,
                     @Field("pagination") pagination: String): Call<WallpaperResponse>

    /**
     * A null type omits the type field from the form body.
     */
    @FormUrlEncoded
    @POST("getwallpaperbyappid/")
    fun getWallpaperByAppId(@Field("secure_token_key") secureTokenKey: String,
                            @Field("application_id") applicationId: String,
                            @Field("type") type: String?): Call<AppWallpapersResponse>

    /**
     * singleApp is non-null, so single_app is always sent with the request.
     */
    @FormUrlEncoded
    @POST("getadsapp/")
    fun getAdsApp(@Field("secure_token_key") secureTokenKey: String,
                  @Field("application_id") applicationId: String, @Field("single_app") singleApp: String): Call<StoreResponse>


}

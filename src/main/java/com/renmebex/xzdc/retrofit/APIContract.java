package com.renmebex.xzdc.retrofit;

public interface APIContract {

    /**
     * Ends in a slash so relative paths such as public/viewEbook.php resolve under api/.
     */
    String BASE_URL = "https://content.example/api/";
    String LINK_URL = "https://content.example/";

    String WX_ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?";
}

package com.renmebex.xzdc.retrofit;

public interface APIContract {

    /**
     * Each address can be pointed elsewhere (e.g. at the backend stand-in) by the system property named
     * beside it. Ends in a slash so relative paths such as public/viewEbook.php resolve under api/.
     */
    String BASE_URL = System.getProperty("xzdc.base_url", "https://content.example/api/");
    String LINK_URL = System.getProperty("xzdc.link_url", "https://content.example/");
    // The hosts of the pictures
    String APP_HOST_URL = System.getProperty("xzdc.app_host_url", "https://app-host.example/");
    String ASSETS_URL = System.getProperty("xzdc.assets_url", "https://assets.example/");
    String IMAGES_URL = System.getProperty("xzdc.images_url", "https://images.example/");

    String WX_ACCESS_TOKEN_URL = System.getProperty("xzdc.wx_access_token_url", "https://api.weixin.qq.com/sns/oauth2/access_token?");
    String WX_USERINFO_URL = System.getProperty("xzdc.wx_userinfo_url", "https://api.weixin.qq.com/sns/userinfo?");
}

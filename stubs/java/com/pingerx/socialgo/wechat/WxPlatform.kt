// Stand-in for SocialGo's WxPlatform (com.pingerx.socialgo, not served): only its Creator, which
// SocialGo.register*Platform takes.
package com.pingerx.socialgo.wechat

class WxPlatform {
    class Creator
}

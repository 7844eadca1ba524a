// Stand-in for SocialGo's AliPlatform (com.pingerx.socialgo, not served): only its Creator, which
// SocialGo.register*Platform takes.
package com.pingerx.socialgo.alipay

class AliPlatform {
    class Creator
}

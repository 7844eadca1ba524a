// Stand-in for SocialGo's QQPlatform (com.pingerx.socialgo, not served): only its Creator, which
// SocialGo.register*Platform takes.
package com.pingerx.socialgo.qq

class QQPlatform {
    class Creator
}

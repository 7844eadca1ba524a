package com.dalritor.voicesup.activity

import cn.telviza.serveradapter.LoginActivity

/**
 * 应用的登录页面，使用 LoginActivity 的默认布局
 */
class LoginNewActivity : LoginActivity()

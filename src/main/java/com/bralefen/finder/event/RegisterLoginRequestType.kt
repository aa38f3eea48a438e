package com.bralefen.finder.event

/** How a register/login request was made; its [value] names it in the login events. */
enum class RegisterLoginRequestType(val value: String) {
    UserLogin("login"),
    UserRegister("register"),
    UserActive("active"),
    ActiveBind("active_bind"),
}

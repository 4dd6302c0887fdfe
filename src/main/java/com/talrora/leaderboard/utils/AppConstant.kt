package com.talrora.leaderboard.utils

class AppConstant {
    companion object {
        var TIME_OUT: Long  = 60
        const val EXTRA_TYPE = "extra_type"
        const val EXTRA_IS_SAVE = "extra_is_save"
        const val EXTRA_MSG = "extra_msg"
        const val EXTRA_VALUE = "extra_value"

        enum class Gender( val id : Int) {
            male(1),
            female(2),
            other(3);

            companion object{
                fun getGenderId(value : String?) : String{
                    if(value.isNullOrEmpty()){
                        return ""
                    }
                    return values().firstOrNull { it.name == value }?.id?.toString()
                        ?: throw IllegalArgumentException(value)
                }
            }
        }
    }
}

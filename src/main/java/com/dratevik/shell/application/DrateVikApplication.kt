/*
 * Runs startup setup once per process: d.a always runs, and two more calls run only when
 * AppInfo.isHw01 returns false.
 */
package com.dratevik.shell.application

import android.app.Application

import com.b.a.c
import com.c.a.d
import com.dratevik.shell.config.AppInfo

class DrateVikApplication : Application(){

    override fun onCreate() {
        super.onCreate()
        d.a(this)
        if (!AppInfo.isHw01(this)){
            //umeng
            c.a( this, c.a_2.E_UM_NORMAL )
            com.b.b.a_2.a(this, 1, null)
        }
    }

}

package com.qb.camera.module.home.ui

/** How the tabs are set up for their pages. */
interface TabStrategy

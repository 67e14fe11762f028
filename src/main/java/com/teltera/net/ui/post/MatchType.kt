package com.teltera.net.ui.post

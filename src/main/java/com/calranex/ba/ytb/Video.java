package com.calranex.ba.ytb;

// A video of a ReturnItem's page
public class Video {
}

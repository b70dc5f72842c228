package com.solvoza.timestampphotos.marketing;

/**
 * Created once in MyApplication.onCreate; nothing calls any member of it.
 */
public class MarketingManager {
}

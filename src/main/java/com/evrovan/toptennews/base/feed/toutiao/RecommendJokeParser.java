/*
 * Adds nothing to the base parser, so items parse exactly as NormalItemParser parses them.
 */
package com.evrovan.toptennews.base.feed.toutiao;

public class RecommendJokeParser extends NormalItemParser {
}

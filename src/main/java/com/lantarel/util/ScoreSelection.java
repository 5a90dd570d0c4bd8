/*
 * Turns a pair of range indices from 0 to 5 into a Score band between 0.0 and 1.0. The indices map
 * to the bands 0-0.1, 0.1-0.3, 0.3-0.5, 0.5-0.7, 0.7-0.9 and 0.9-1.0.
 */
package com.lantarel.util;

import com.lantarel.model.Score;

public class ScoreSelection {

	public Score getScore(final int startRangeIndex, final int endRangeIndex) {
		
		Score score = null;
		
		// Equal indices give that index's own band. Otherwise min comes from the start band and
		// max from the end band, so indices 1 to 3 yield 0.1 to 0.7.
		if( startRangeIndex == endRangeIndex ) {
			score = getEqual( startRangeIndex );
		}else{
			score = new Score();
			score.min = getMin( startRangeIndex );
			score.max = getMax( endRangeIndex );
		}
		
		return score;

	}
	
	private Score getEqual( final int index ) {
		
		Score score = new Score();
		
		switch ( index ) {
			case 0:
				score.min = 0.0f;
				score.max = 0.1f;
				break;
			case 1:
				score.min = 0.1f;
				score.max = 0.3f;
				break;
			case 2:
				score.min = 0.3f;
				score.max = 0.5f;
				break;
			case 3:
				score.min = 0.5f;
				score.max = 0.7f;
				break;
			case 4:
				score.min = 0.7f;
				score.max = 0.9f;
				break;
			case 5:
				score.min = 0.9f;
				score.max = 1.0f;
				break;
		}
		
		return score;
		
	}
	
	/**
	 * Indices outside 1 to 5, including 0, give 0.0; getMax likewise gives 1.0 outside 0 to 4.
	 */
	private float getMin( final int startIndex ) {
		
		float min = 0.0f;
		
		switch ( startIndex ) {
			case 1:
				min = 0.1f;
				break;
			case 2:
				min = 0.3f;
				break;
			case 3:
				min = 0.5f;
				break;
			case 4:
				min = 0.7f;
				break;
			case 5:
				min = 0.9f;
				break;
		}
		
		return min;
		
	}
	
	private float getMax( final int startIndex ) {
		
		float max = 1.0f;
		
		switch ( startIndex ) {
			case 0:
				max = 0.1f;
				break;
			case 1:
				max = 0.3f;
				break;
			case 2:
				max = 0.5f;
				break;
			case 3:
				max = 0.7f;
				break;
			case 4:
				max = 0.9f;
				break;
		}
		
		return max;
		
	}

}

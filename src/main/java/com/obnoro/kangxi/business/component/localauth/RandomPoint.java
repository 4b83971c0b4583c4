/*
 * Returns a random point inside a rowNum by columNum area, with x in index 0 and y in index 1.
 */
package com.obnoro.kangxi.business.component.localauth;

public class RandomPoint {
	public static int[] generate(int rowNum,int columNum) {
		int[] p ={0,0,0,0,0};
		p[0] =(int)(Math.random()*columNum);// range [0,columNum)
		p[1] =(int)(Math.random()*rowNum);
		return p;
	}
}

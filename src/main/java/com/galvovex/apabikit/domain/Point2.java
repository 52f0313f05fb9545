/*
 * Integer x,y point with value equality. hashCode uses only x, so points sharing x, such as 3,1
 * and 3,9, collide, while equal points still hash alike.
 */
package com.galvovex.apabikit.domain;

/**
 * point class
 * 
 */
public class Point2 
{
	public int	x;
	public int	y;
	
	public Point2(){}
	
	public Point2(int nx, int ny)
	{
		x = nx;
		y = ny;
	}
	
	@Override
	public boolean equals(Object obj) 
	{
		if(obj ==null || !(obj instanceof Point2))
			return false;
		Point2 p= (Point2) obj;
		
		return p.x == x && p.y == y;
	}
    
	@Override
	public int hashCode() 
	{
		return x;
	}
	
	/**
	* ToString for point's object
	* 
	* @return string value
	*/
	public String toString()
	{
		return new StringBuilder().append(Integer.toString(x)).append(",")
								  .append(Integer.toString(y)).toString();
	}

}

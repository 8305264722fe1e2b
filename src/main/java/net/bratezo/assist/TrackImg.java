/*
 * Renders a GPS track into a bitmap of the requested size. drawLine turns the points into a JTS
 * LineString through WKT. It then picks the most detailed zoom level, from 17 down to 5, at which
 * the track's bounding box fills at most rangePct of a bitmap-sized pixel window centred on that
 * box. drawLineString projects each point to pixels at that level, thins the points with simplize,
 * and draws them relative to the window's top-left corner. The static projection pj is used both
 * to pick the level and to draw, so both agree on pixel positions.
 */
package net.bratezo.assist;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.List;

import net.bratezo.activity.R;
import net.bratezo.engine.manager.GpsPoint;

import shawn.projection.GoogleProjection;
import shawn.projection.LonLatPoint;
import shawn.projection.PixelPoint;
import shawn.projection.Projection;

public class TrackImg {
	private final static int arrowLength = 30;// 箭头长度
	private final static double rangePct = 0.8;// 图片可填充百分比

	private static Projection pj = new GoogleProjection();// 经纬度向像素转换
	private static GeometryFactory gf = new GeometryFactory();

	/**
	 * 绘制运动轨迹
	 * 
	 * @param dstWidth
	 *            需要返回的图片宽度
	 * @param dstHeight
	 *            需要返回的图片高度
	 * @param lonLatList
	 *            轨迹点的经纬度列表
	 * @param type
	 *            绘制方式
	 *            1：带阴影的轨迹并添加起点与终点，2：只画轨迹线
	 * @return Bitmap
	 */
	public static Bitmap drawLine(int dstWidth, int dstHeight, List<GpsPoint> lonLatList, int type,int color, Resources res) {
		
		LogUtil.track("dstWidth=" +dstWidth+",dstHeight="+dstHeight+",type="+type);

		/***************** 将地图转换成jts线对象 *****************/
		StringBuffer sb = new StringBuffer("LINESTRING(");
		LineString ls = null;
		// A line needs at least two points; with zero or one the method returns null and creates
		// no bitmap.
		if (lonLatList.size()>1) {
			for (int i = 0; i < lonLatList.size(); i++) {
				GpsPoint point = lonLatList.get(i);
				if (0 != i){//第一个点之后加分隔符
					sb.append(",");
				}
				// WKT takes x before y, so longitude comes first; two points give text such as
				// LINESTRING(116.3 39.9,116.4 39.95).
				sb.append(point.getLon()).append(" ").append(point.getLat());
			}
			sb.append(")");

			// 线几何对象
			try {
				ls = (LineString) new WKTReader().read(sb.toString());
				if (null == ls) {
					return null;
				}
			} catch (Exception e) {
				LogUtil.track("异常 trackimg sb="+sb);
				LogUtil.track("异常 trackimg e="+e.getMessage());
				e.printStackTrace();
			}
			
			// 点几何对象
			ArrayList<Point> lsPoints = new ArrayList<Point>();
			for (int j = 0; j < ls.getNumPoints(); j++) {
				lsPoints.add(ls.getPointN(j));
			}

			/***************** 获得线对象的边界框,调整地图级别获取点坐标 *****************/
			Envelope en = ls.getEnvelopeInternal();// 返回包围geom
			// The envelope centre becomes the bitmap centre, because each pixel window below is
			// built around it.
			Coordinate coCenter = en.centre();// 返回轨迹中心坐标
			LonLatPoint llCenter = new LonLatPoint(coCenter.x, coCenter.y);// 轨迹中心地图坐标
			// 轨迹地图内的宽高
			double lsLLWidth = en.getWidth();
			double lsLLHeight = en.getHeight();

			PixelPoint pCenter = null;
			int level;
			// Tries zoom levels from most detailed down and stops at the first one where the track
			// fits, or at level 5, so pCenter is always computed at the level that is drawn.
			for (level = 17; level >= 5; level--) {
				// 轨迹中心点的屏幕像素点
				pCenter = pj.lonlatToPixel(llCenter, level);

				// 通过中心点屏幕像素，和包围框的宽高，计算轨迹范围屏幕像素框（注意y轴方向相反）
				PixelPoint pAreaMin = new PixelPoint(pCenter.x - dstWidth / 2,pCenter.y - dstHeight / 2);
				PixelPoint pAreaMax = new PixelPoint(pCenter.x + dstWidth / 2,pCenter.y + dstHeight / 2);

				// 通过屏幕像素计算地图宽高
				LonLatPoint llMin = pj.pixelToLonLat(pAreaMin, level);
				LonLatPoint llMax = pj.pixelToLonLat(pAreaMax, level);

				// These are the longitude and latitude spans covered by dstWidth x dstHeight
				// pixels at this level; absolute values are used because pixel y grows in the
				// opposite direction to latitude.
				double deltaX = Math.abs(llMax.lon - llMin.lon);
				double deltaY = Math.abs(llMax.lat - llMin.lat);

				// Example: if 400 pixels span 0.01 degrees of longitude, a track 0.006 degrees
				// wide gives 0.6 and passes. Both axes must pass, and level 5 is accepted even
				// when the track is larger than the window and gets clipped.
				if (level == 5 || (lsLLWidth / deltaX) <= rangePct && (lsLLHeight / deltaY) <= rangePct) {
					break;
				}
			}

			// 运动轨迹在屏幕像素中满屏的最小点
			PixelPoint pMin = new PixelPoint(pCenter.x - dstWidth / 2, pCenter.y - dstHeight / 2);
			// pMin is the pixel position of the bitmap's top-left corner at the chosen level;
			// subtracting it from a projected point gives canvas coordinates.
			LogUtil.track("pMin=" +pMin+"===pCenter="+pCenter);

			// 生成新的位图，将所有的绘图工作都在这里完成；新生产一个位图（宽，高）
			Bitmap dstImg = Bitmap.createBitmap(dstWidth, dstHeight,Bitmap.Config.ARGB_4444);

			// 在dstImg上面新建画布
			Canvas canvas = new Canvas(dstImg);

			LogUtil.track("level="+level+",type="+type);

			// Drawing goes onto the canvas backed by dstImg, so the returned bitmap holds the
			// track; a new ARGB bitmap starts fully transparent, so undrawn areas stay
			// transparent.
			drawLineString(ls, canvas, level, pMin, type, color, res);
			
			LogUtil.track("===========================================================");
			
			return dstImg;
		}

		return null;
	}

	/**
	 * 烘焙矩形，得到去除路面上重合坐标点的点
	 * @param src
	 * @return
	 */
	private static Coordinate[] simplize(Coordinate[] src) {

		// 烘焙矩形，得到去除路面上重合坐标点的点
		ArrayList<Coordinate> srcArray = new ArrayList<Coordinate>();
		// Stays null when the input is empty.
		Coordinate[] dst = null;
		if (src.length == 0) {
			// 空数组返回null
		} else {

			// The first point is always kept; the loop then compares src[0] with itself, finds no
			// difference and does not add it twice.
			srcArray.add(src[0]);
			// 过滤掉与上一个保留点在x、y方向上差值都不大于3的点
			for (Coordinate co : src) {
				
				Coordinate tco = srcArray.get(srcArray.size() - 1);
				// A point is kept when it lies more than 3 pixels from the last kept point on
				// either axis. For example, after (0,0) the point (2,2) is dropped and (5,1) is
				// kept, and later points are compared with (5,1).
				if (Math.abs(co.x - tco.x) > 3 || Math.abs(co.y - tco.y) > 3) {
					srcArray.add(co);
				}

			}

			dst = new Coordinate[srcArray.size()];
			for (int i = 0; i < srcArray.size(); i++) {
				dst[i] = srcArray.get(i);
			}
		}

		return dst;
	}

	/**
	 * 根据轨道的线几何对象，画出轨迹
	 * 
	 * @param ls
	 * @param canvas
	 *            画布
	 * @param level
	 *            地图级别信息
	 * @param pMin
	 *            轨迹路图像素信息
	 * @param type
	 *            绘制方式
	 */
	private static void drawLineString(LineString ls, Canvas canvas, int level,
			PixelPoint pMin, int type, int color,Resources res ) {

		// 画笔设置
		Paint p = new Paint();
		p.setAntiAlias(true);//抗锯齿
		p.setStrokeJoin(Paint.Join.ROUND);
		// This caller colour is used only by the type 2 branch; type 1 sets its own black and
		// green.
		p.setColor(color);
		
		Coordinate[] cs = new Coordinate[ls.getNumPoints()];// 轨迹的坐标点
		
		// 将各个点转化成canvas画布的坐标系
		for (int j = 0; j < cs.length; j++) {
			LonLatPoint llp = new LonLatPoint(ls.getCoordinateN(j)); 
			// Uses the same projection and level as drawLine, so these pixels line up with pMin.
			PixelPoint pp = pj.lonlatToPixel(llp, level);// 像素坐标点
			cs[j] = pp.toCoordinate();// 像素坐标点聚合
		}
		
		// 烘焙矩形，得到去除路面上重合坐标点的点
		cs = simplize(cs);
		
		// If simplize left a single point, no segments are drawn, but both icons are still placed
		// on that point.
		if (type == 1) {//绘制开始点和终点

			
			// 画上阴影
			for (int j = 1; j < cs.length; j++) {
				
				int x1 = (int) (cs[j - 1].x - pMin.x);
				int y1 = (int) (cs[j - 1].y - pMin.y);
				int x2 = (int) (cs[j ].x - pMin.x);
				int y2 = (int) (cs[j ].y - pMin.y);
				
				// The whole black width-8 pass runs before the green width-6 pass, so the green
				// line covers the shadow's middle and leaves about one pixel of black on each
				// side.
				p.setStrokeWidth(8);
				p.setColor(android.graphics.Color.BLACK);
				canvas.drawLine(x1, y1, x2, y2, p);
				
			}
			
			// 画上颜色
			for (int j = 1; j < cs.length; j++) {
				
				int x1 = (int) (cs[j - 1].x - pMin.x);
				int y1 = (int) (cs[j - 1].y - pMin.y);
				int x2 = (int) (cs[j ].x - pMin.x);
				int y2 = (int) (cs[j ].y - pMin.y);
				
				p.setStrokeWidth(6);
				p.setColor(android.graphics.Color.GREEN);
				canvas.drawLine(x1, y1, x2, y2, p);
				
			}

			// 开始点、结束点
			Bitmap start = BitmapUtil.decodeResFile(res, R.drawable.start, 2);
			Bitmap end = BitmapUtil.decodeResFile(res, R.drawable.end, 2);
			// A fresh Paint keeps the icons from being drawn with the stroke width and colour left
			// over from the lines.
			p = new Paint();
			p.setAntiAlias(true);//抗锯齿
			
			// 起始点的精确坐标
			Coordinate cStart = new Coordinate(cs[0].x - pMin.x,
					cs[0].y - pMin.y);
			// 结束点的精确坐标
			Coordinate cEnd = new Coordinate(cs[cs.length - 1].x - pMin.x,
					cs[cs.length - 1].y - pMin.y);
			
			// 画起点图片
			canvas.drawBitmap(start, (int) cStart.x - start.getWidth() / 2,
					(int) cStart.y - start.getWidth() / 2, p);
			// 画终点图片
			canvas.drawBitmap(end, (int) cEnd.x - end.getWidth() / 2,
					(int) cEnd.y - end.getWidth() / 2, p);

			
		} else if(type == 2) {//只画轨迹线

			// Type 2 draws one width-6 line in the caller's colour with no shadow or icons; any
			// other type draws nothing and leaves the bitmap transparent.
			for (int j = 1; j < cs.length; j++) {

				int x1 = (int) (cs[j - 1].x - pMin.x);
				int y1 = (int) (cs[j - 1].y - pMin.y);
				int x2 = (int) (cs[j ].x - pMin.x);
				int y2 = (int) (cs[j ].y - pMin.y);

				p.setStrokeWidth(6);
				canvas.drawLine(x1, y1, x2, y2, p);
			}

			
		}
	}
}

package beltevo.model.line;

import beltevo.model.BeltevoParcel;
import beltevo.model.util.Point2Geometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polygon2;
import jeeb.lib.util.Vertex3d;

/**
 * Walks an open line and yields locations at least headland away from every edge of the parcel
 * polygon.
 */
public class BeltevoLineRefiner {
	private final double EPSILON = 1.0e-5;
	
	private double headland;
	private double marchingStep;
	
	public BeltevoLineRefiner(double headland, double marchingStep) {
		this.headland = headland;
		this.marchingStep = marchingStep;
	}
	
	/**
	 * NOTA: no creamos lugares fuera del area util de las parcelas. Por tanto, a. no comprobamos
	 * estar fuera de la parcela, b. durante el proceso de definicion, no usamos el buffer de los postes, 
	 * sino el margen
	 */
	public List<Vertex3d> createLocationsFollowingALine(BeltevoParcel parcel, BeltevoLine line) throws Exception {
		
		if ((line == null) || line.isClosed()) {
			throw new Exception("BeltevoLineRefiner.createLocationsFollowingALine () needs a non closed line to follow its shape");
		
		} else {
		
			// A rejected probe advances by this 1 instead of marchingStep, so the walk creeps
			// forward until a point is accepted.
			final double aLittleFurther = 1;
			Vertex3d v1, v2, vCandidate, vn, lastMemoAcceptedPoint;
			double vx, vy, vLength;
			double space, spaceFromSegmentStart, spaceConsumed;
			
			spaceFromSegmentStart =	spaceConsumed = 0.;
			space = marchingStep;
			
			List<Vertex3d> locations = new ArrayList<Vertex3d>();
			boolean accepted;
			double room, x0, y0, x1, y1;
			double n;
			
			double lineLength = line.length();
			double distanceSoFar = 0.;
			double distanceToTheEnd = lineLength;
			boolean firstPostWasFound = false;
			
			Collection<Vertex3d> vertices = new ArrayList<>(line.getVertices());
			
			Iterator<Vertex3d> i = vertices.iterator();
			v1 = i.next();
			
			vCandidate = new Vertex3d(v1.x, v1.y, 0.);
			accepted = acceptedLocation(parcel, vCandidate);
			space = (accepted ? marchingStep : aLittleFurther); // first step...
			
			vn = null;
			lastMemoAcceptedPoint = null;
			
			while (i.hasNext()) {
				v2 = i.next();
				spaceFromSegmentStart = 0.;
				if (!i.hasNext()) {
					vn = v2;
				}
				// tengamos el vector director...
				vx = v2.x - v1.x;
				vy = v2.y - v1.y;
				// Consecutive vertices must differ, since a zero vLength would make the direction
				// NaN.
				vLength = Math.sqrt(vx * vx + vy * vy);
				vx /= vLength;
				vy /= vLength;
				// ventanita...
				room = vLength + spaceConsumed;
				// un punto del lado...
				x0 = v1.x - vx * spaceConsumed;
				y0 = v1.y - vy * spaceConsumed;
				n = 1.;

				// EPSILON lets a step that ends exactly on the segment end still count.
				while ((room > space) || (Math.abs(room - space) <= EPSILON)) {
					
					x1 = x0 + vx * (spaceFromSegmentStart + space);
					y1 = y0 + vy * (spaceFromSegmentStart + space);

					distanceSoFar += space;
					distanceToTheEnd -= space;
					vCandidate = new Vertex3d(x1, y1, 0.);
					
					accepted = acceptedLocation(parcel, vCandidate);
					
					// Only the first accepted point is stored right away. Later ones are just
					// remembered until a vertex fails.
					if (accepted) {
						if (!firstPostWasFound) {
							locations.add(vCandidate);
							firstPostWasFound = true;
						
						} else {
							lastMemoAcceptedPoint = vCandidate;
						}
					}

					spaceFromSegmentStart += space;
					room -= space;

					space = (accepted ? marchingStep : aLittleFurther);
					n++;
				}
				spaceConsumed = room;
				if (firstPostWasFound) {
					
					// Accepted vertices are added. The first rejected vertex ends the walk after
					// adding the last point remembered since the last added vertex.
					accepted = acceptedLocation(parcel, v2);
					if (!accepted) {
						
						if (lastMemoAcceptedPoint != null) {
							locations.add(lastMemoAcceptedPoint);
						}
						
						return locations;		
					}
					
					locations.add(v2);
					lastMemoAcceptedPoint = null;
				}
				
				v1 = v2;
			}

			return locations;
		}
	}

	
	
	// A location is accepted if it is not closer than headland to any edge of the parcel polygon
	private boolean acceptedLocation(BeltevoParcel parcel, Vertex3d candidateLocation) {
		
		Polygon2 poly = parcel.getPolygon();
		Point2 pCandidate, pPrev, pFirst;
		boolean almost;
		double d;

		pCandidate = new Point2(candidateLocation.x, candidateLocation.y);
		pFirst = pPrev = null;
		for (Point2 p1 : poly.getPoints()) {
			if (pFirst == null) {
				pFirst = p1;
			}
			if (pPrev != null) {
				d = Point2Geometry.distance(pPrev, p1, pCandidate);
				// Distances within 1e-6 of headland count as accepted.
				almost = Math.abs(d - headland) < 1.e-6;
				if ((d < headland) && !almost) {
					return false;
				}
			}
			pPrev = p1;
		}
		// This is the closing edge from the last polygon point to the first.
		d = Point2Geometry.distance(pPrev, pFirst, pCandidate);
		almost = Math.abs(d - headland) < 1.e-6;
		if ((d < headland) && !almost) {
			return false;
		}

		return true;
	}
}

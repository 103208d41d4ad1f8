/*
 * Renders ten orbiting metaballs as a marching-cubes surface, drawn as black filled triangles
 * overlaid with depth-coloured outlines. precalc must run first: it fixes each ball's orbit and
 * builds a 256-row table that maps a cell's corner mask to cell-edge indices, three per triangle,
 * by searching inverted, mirrored and rotated variants of fourteen base cases. Each update call
 * moves the balls by localTime and refills the density grid with an inverse-square sum. It then
 * walks every cell, interpolates threshold crossings into the x, y, z edge arrays and emits the
 * table's triangles. The grid and edge arrays are fields overwritten on every update.
 */
package braratec.entity;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;

import valvivo.engine.Entity;
import valvivo.engine.Interval;
import valvivo.engine.Signal;

public class MetaballsEntity implements Entity {
	/**
	 * Front buffer width & height
	 */
	final int WIDTH=640;
	final int HEIGHT=480;
	/**
	 * Number of balls
	 */
	final int NUM_BALLS=10;
	/**
	 * Maximum orbit radius
	 */
	final int MAX_RADIUS=200;
	/** density map step size */
	final int STEP_SIZE=20;
	/**
	 * Density grid dimensions
	 */
	final int GRID_WIDTH=WIDTH/STEP_SIZE;
	/**
	 * With STEP_SIZE 20 the grid is 32 by 24 points, covering x 0..620 and y 0..460.
	 */
	final int GRID_HEIGHT=HEIGHT/STEP_SIZE;
	/**
	 * 48 points in z cover 0..940, so ball depths of cz 300 plus or minus an orbit radius under
	 * 200 stay inside the grid.
	 */
	final int GRID_DEPTH=GRID_HEIGHT*2;
	/**
	 * Field value above which a grid point counts as inside
	 */
	final int THRESHOLD=200;
	/**
	 * Triangle edge lookup table, indexed by corner mask.
	 */
	int[][] table=null;
	/**
	 * The balls.
	 */
	Metaball mb[]=null;
	/**
	 * Density field
	 */
	int grid[][][]=new int[GRID_WIDTH][GRID_HEIGHT][GRID_DEPTH];
	/**
	 * Edge intersection points of the current cell.
	 */
	final int x[]=new int[12];
	final int y[]=new int[12];
	final int z[]=new int[12];

	private final Signal signal;

	/**
	 * Holds one ball's orbit: precalc sets the centre, radius, start angle and angular speed, and
	 * update derives x, y, z from them each frame.
	 */
	class Metaball {
		/**
		 * Final position
		 */
		int x,y,z;
		/**
		 * Center.
		 */
		int cx,cy,cz;
		/**
		 * Current rotation radius.
		 */
		int r;
		/**
		 * Current and delta angle. (in radian)
		 */
		double a,da;
		int s;
	}

	public MetaballsEntity(Signal signal) {
		this.signal = signal;
	}

	/**
	 * This class creates no GL objects and issues only immediate-mode calls in update, so there is
	 * nothing to release.
	 */
	@Override
	public void destroy(GLAutoDrawable drawable) {
		//EMPTY
	}

	/**
	 * Fills mb and table, which update reads, so this must run before the first update. The corner
	 * tables send old corner i to new corner tab[i] under a quarter turn or mirror about one axis,
	 * and the edge tables send old edge e to tab[e]. Applying the corner map to a mask's bits and
	 * the edge map to a triangle list gives the case for the transformed cell.
	 */
	@Override
	public void precalc(GLAutoDrawable drawable, float screenRatio) {
		/**
		 * Here we precalculate vertex tab for rotation.
		 */
		final int[][] vrottab=new int[][]{
				new int[]{
						3,
						2,
						6,
						7,
						0,
						1,
						5,
						4,
				},
				new int[]{
						4,
						0,
						3,
						7,
						5,
						1,
						2,
						6,
				},
				new int[]{
						3,
						0,
						1,
						2,
						7,
						4,
						5,
						6,
				},
		};
		/**
		 * Then mirror operation.
		 */
		final int[][] vmirrtab=new int[][]{
				new int[]{
						3,
						2,
						1,
						0,
						7,
						6,
						5,
						4,
				},
				new int[]{
						1,
						0,
						3,
						2,
						5,
						4,
						7,
						6,
				},
				new int[]{
						4,
						5,
						6,
						7,
						0,
						1,
						2,
						3,
				},
		};
		/**
		 * Then edge mirror operation.
		 */
		final int[][] emirrtab=new int[][]{
				new int[]{	//Y-axis mirror
						2,
						1,
						0,
						3,
						6,
						5,
						4,
						7,
						10,
						11,
						8,
						9,
				},
				new int[]{	//X-axis mirror
						0,
						3,
						2,
						1,
						4,
						7,
						6,
						5,
						9,
						8,
						11,
						10,
				},
				new int[]{	//Z-axis mirror
						4,
						5,
						6,
						7,
						0,
						1,
						2,
						3,
						8,
						9,
						10,
						11,
				},
		};
		/**
		 * Then rotation table for edges.
		 */
		final int[][] erottab=new int[][]{
				new int[]{
						2,
						11,
						6,
						10,
						0,
						9,
						4,
						8,
						3,
						1,
						7,
						5,
				},
				new int[]{
						8,
						3,
						10,
						7,
						9,
						1,
						11,
						5,
						4,
						0,
						6,
						2,
				},
				new int[]{
						3,
						0,
						1,
						2,
						7,
						4,
						5,
						6,
						10,
						8,
						11,
						9,
				},
		};
		/**
		 * Then we have our polygon configurations.
		 * First entry is the corner mask, then the edges of the triangles, ended by -1.
		 */
		final int[][] cases=new int[][]{
				new int[]{
						1,
						0,
						8,
						3,
						-1,
					},
				new int[]{
						3,
						9,
						1,
						8,
						8,
						1,
						3,
						-1,
					},
				new int[]{
						5,
						3,
						0,
						8,
						2,
						1,
						11,
						-1,
					},
				new int[]{
						65,
						0,
						3,
						8,
						11,
						6,
						5,
						-1,
					},
				new int[]{
						50,
						7,
						5,
						1,
						7,
						1,
						0,
						7,
						0,
						8,
						-1,
					},
				new int[]{
						67,
						1,
						9,
						8,
						1,
						3,
						8,
						5,
						11,
						6,
						-1,
					},
				new int[]{
						74,
						10,
						2,
						3,
						6,
						11,
						5,
						0,
						1,
						9,
						-1,
					},
				new int[]{
						51,
						3,
						1,
						5,
						5,
						3,
						7,
						-1,
					},
				new int[]{
						177,
						10,
						6,
						3,
						6,
						3,
						0,
						0,
						6,
						5,
						5,
						9,
						0,
						-1,
					},
				new int[]{
						105,
						10,
						2,
						8,
						8,
						0,
						2,
						6,
						11,
						4,
						4,
						9,
						11,
						-1,
					},
				new int[]{
						113,
						3,
						7,
						0,
						7,
						0,
						11,
						11,
						0,
						9,
						11,
						7,
						6,
						-1,
					},
				new int[]{
						58,
						10,
						2,
						3,
						8,
						0,
						1,
						1,
						8,
						7,
						7,
						1,
						5,
						-1,
					},
				new int[]{
						165,
						3,
						0,
						8,
						5,
						9,
						4,
						2,
						11,
						1,
						6,
						7,
						10,
						-1,
					},
				new int[]{
						178,
						6,
						10,
						5,
						10,
						5,
						0,
						0,
						8,
						10,
						0,
						1,
						5,
						-1,
					},
		};
		/**
		 * Init metaballs
		 */
		int i;
		// Every ball shares the centre (320, 240, 300); only the orbit parameters differ.
		mb=new Metaball[NUM_BALLS];
		for(i=0;i<NUM_BALLS;i++) {
			(mb[i]=new Metaball()).cx=WIDTH/2;
			mb[i].cy=HEIGHT/2;
			mb[i].cz=300;
			mb[i].r=(int)(Math.random()*MAX_RADIUS);
			mb[i].a=Math.random()*2.0*Math.PI*100.0;
			mb[i].da=Math.random()*2.0*Math.PI/7.0;
		}
		// Overwrites the random r, a and da of all ten balls, so only cx, cy, cz from the loop
		// survive and the motion is the same on every run.
		mb[0].r=9;mb[0].a=50.522769927978516;mb[0].da=0.265480101108551;
		mb[1].r=70;mb[1].a=21.031166076660156;mb[1].da=0.4459216594696045;
		mb[2].r=37;mb[2].a=28.264863967895508;mb[2].da=0.8358896374702454;
		mb[3].r=82;mb[3].a=160.8646240234375;mb[3].da=0.8598285913467407;
		mb[4].r=167;mb[4].a=389.06396484375;mb[4].da=0.24800676107406616;
		mb[5].r=79;mb[5].a=113.3709945678711;mb[5].da=0.5871136784553528;
		mb[6].r=162;mb[6].a=235.8885498046875;mb[6].da=0.5602363348007202;
		mb[7].r=183;mb[7].a=496.02099609375;mb[7].da=0.3733147382736206;
		mb[8].r=184;mb[8].a=457.7271728515625;mb[8].da=0.14794540405273438;
		mb[9].r=13;mb[9].a=357.0634765625;mb[9].da=0.2641090154647827;
		/**
		 * Build the lookup table: for every corner mask, search the inverted,
		 * mirrored and rotated variants of the base cases for a match.
		 */
		table=new int[256][50];
		/**
		 * Entries are edge indices; -1 marks the end of the triangle list.
		 */
        for(int n=0;n<256;n++) {
        	/**
        	 * Initialize current lookup table case.
        	 */
        	for(i=0;i<table[n].length;i++) table[n][i]=-1;
        	/**
        	 * The search stops at the first match by throwing; the catch
        	 * moves on to the next mask.
        	 */
            try {
            	/**
            	 * For all our pre-defined cases...
            	 */
            	for(int m=0;m<14;m++) {
            		/**
            		 * Corner mask of the base case.
            		 */
            		int v=cases[m][0];
            		/**
            		 * Plain and inverted corner mask.
            		 */
            		for(int inv=0;inv<2;inv++) {
            			/**
            			 * Edge list of the base case.
            			 */
            			int[] emx=new int[15];
            			// Inversion complements the 8 corner bits, e.g. base mask 1 becomes 254;
            			// the edge list stays the same because the same edges are crossed.
            			int vinv;
            			if (inv!=0) vinv=(~v)&255; else vinv=v;
	            		// The test reads one slot behind the copy, so the -1 terminator is copied
	            		// too: for {1,0,8,3,-1} emx becomes 0,8,3,-1 and the loop stops when i
	            		// reaches the source's -1. Slots after that stay 0.
	            		for(i=0;cases[m][i]!=-1;i++) emx[i]=cases[m][1+i];
	            		/**
	            		 * X-Axis mirror.
	            		 */
			            for(int mx=0;mx<2;mx++) {
    						int vmx;
    						/**
    						 * Edge info.
    						 */
    						int[] emy=new int[15];
    						// Mirroring moves each set corner bit i to bit vmirrtab[1][i] and maps
    						// the edges in place; e.g. mask 1 (corner 0) becomes 2 and edges 0,8,3
    						// become 0,9,1, the three edges meeting at corner 1.
    						if (mx!=0) {
			    				vmx=0;
			    				for(i=0;i<8;i++)
			    					if (((vinv>>i)&1)!=0)
			    						vmx|=1<<vmirrtab[1][i];
								for(i=0;emx[i]!=-1;i++)
									emx[i]=emirrtab[1][emx[i]];
    						}
    						else vmx=vinv;
    						// Inner loops change only emy and deeper copies, so emx is still the
    						// unmirrored list when mx=1 mirrors it.
    						System.arraycopy(emx,0,emy,0,emx.length);
    						/**
    						 * Y-Axis mirror.
    						 */
    						for(int my=0;my<2;my++) {
	    						int vmy;
	    						/**
	    						 * Edge info.
	    						 */
	    						int[] emz=new int[15];
	    						// Same bit and edge mapping with the Y tables, applied on top of
	    						// the X step's result.
	    						if (my!=0) {
		    						vmy=0;
		    						for(i=0;i<8;i++)
		    							if (((vmx>>i)&1)!=0)
		    								vmy|=1<<vmirrtab[0][i];
									for(i=0;emy[i]!=-1;i++)
										emy[i]=emirrtab[0][emy[i]];
	    						}
	    						else vmy=vmx;
	    						System.arraycopy(emy,0,emz,0,emy.length);
	    						/**
	    						 * Z-Axis mirror.
	    						 */
	    						for(int mz=0;mz<2;mz++) {
		    						int vmz,vrx;
		    						/**
		    						 * Edge info.
		    						 */
		    						int[] erx=new int[15];
		    						// Z step, applied on top of the X and Y results.
		    						if (mz!=0) {
			    						vmz=0;
			    						for(i=0;i<8;i++)
			    							if (((vmy>>i)&1)!=0)
			    								vmz|=1<<vmirrtab[2][i];
										for(i=0;emz[i]!=-1;i++)
											emz[i]=emirrtab[2][emz[i]];
		    						}
		    						else vmz=vmy;
		    						vrx=vmz;
		    						System.arraycopy(emz,0,erx,0,emz.length);
		    						/**
		    						 * Rotate now :)
		    						 */
		    						for(int rx=0;rx<4;rx++) {
			    						int vry,vrz,tmp;
			    						/**
			    						 * Edge info.
			    						 */
			    						int[] ery=new int[15];
			    						if (rx!=0) {
				    						tmp=0;
				    						for(i=0;i<8;i++)
				    							if (((vrx>>i)&1)!=0)
				    								tmp|=1<<vrottab[0][i];
											vrx=tmp;
				        					for(i=0;erx[i]!=-1;i++)
				        						erx[i]=erottab[0][erx[i]];
			    						}
			    						// Each rx step restarts the next level from its own
			    						// orientation; vry and ery are then turned further by ry.
			    						vry=vrx;
			    						System.arraycopy(erx,0,ery,0,erx.length);
			    						for(int ry=0;ry<4;ry++) {
				    						int[] erz=new int[15];
				    						if (ry!=0) {
					    						tmp=0;
					    						for(i=0;i<8;i++)
					    							if (((vry>>i)&1)!=0)
					    								tmp|=1<<vrottab[1][i];
												vry=tmp;
				        						for(i=0;ery[i]!=-1;i++)
				        							ery[i]=erottab[1][ery[i]];
				    						}
				    						vrz=vry;
				    						System.arraycopy(ery,0,erz,0,ery.length);
				    						// Likewise vrz and erz accumulate rz quarter turns on
				    						// top of the rx and ry ones.
				    						for(int rz=0;rz<4;rz++) {
					    						if (rz!=0) {
						    						tmp=0;
						    						for(i=0;i<8;i++)
						    							if (((vrz>>i)&1)!=0)
						    								tmp|=1<<vrottab[2][i];
													vrz=tmp;
				    								for(i=0;erz[i]!=-1;i++)
				    									erz[i]=erottab[2][erz[i]];
					    						}
					    						/**
					    						 * Process just current rotation.
					    						 */
					    						if (n==vrz) {
					        						/**
					        						 * Add current rotated object to our final lookup table.
					        						 */
					        						for(i=0;erz[i]!=-1;i++)
						        						table[n][i]=erz[i];
						        					// The first matching variant wins. Slots after the
						        					// copied edges keep the -1 fill, ending the list.
						        					// Transforms only permute bits, and no base mask or
						        					// its inverse is 0 or 255, so those two rows stay
						        					// empty and such cells draw nothing.
						        					throw new Exception();
					    						}
					    					}
				    					}
				    				}
				    			}
				    		}
			    		}
			    	}
            	}
            }
            catch(Exception e) {}
        }
	}

	/**
	 * Moves the balls to their positions at localTime, refills the density grid, then draws each
	 * cell's triangles using mb and table from precalc.
	 */
	@Override
	public void update(GLAutoDrawable drawable, float globalTime, float localTime, float dt, Interval interval) {
		GL2 gl = drawable.getGL().getGL2();

		int i;

        /**
         * Update xyz.
         */
        for(i=0;i<NUM_BALLS;i++) {
        	// The angle grows linearly with localTime. x and y trace a circle of radius r around
        	// (cx, cy), while z follows half the angle, so depth swings over plus or minus r at
        	// half the rate; e.g. ball 1 with r=70 keeps x within 250..390.
        	float a=(float) (mb[i].a+mb[i].da*localTime);
			mb[i].x= (int) (mb[i].cx+mb[i].r*Math.sin(a));
			mb[i].y= (int) (mb[i].cy+mb[i].r*Math.cos(a));
			mb[i].z= (int) (mb[i].cz+mb[i].r * Math.cos(a / 2.0));
        }
        /**
         * Init GL stuffs
         */
		gl.glClearDepth(1);
		gl.glEnable(GL2.GL_DEPTH_TEST);
        gl.glMatrixMode(GL2.GL_PROJECTION);
        // Both matrices are pushed here and popped at the end of update, so the caller's
        // projection and modelview are restored.
        gl.glPushMatrix();
        gl.glLoadIdentity();
        // The volume spans plus or minus 320 by 240 with bottom and top swapped, so screen y grows
        // downward like grid y.
        gl.glOrtho(-WIDTH/2,WIDTH/2,HEIGHT/2,-HEIGHT/2,1000,-1000);
	    gl.glMatrixMode(GL2.GL_MODELVIEW);
	    gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glEnable(GL2.GL_DEPTH);
        gl.glEnable(GL2.GL_LINE_SMOOTH);
        // Spins the scene about the y axis by one degree per unit of localTime, starting half a
        // turn around.
        gl.glRotatef(180+localTime,0,1,0);
        // Each grid point sums 500000/(d²+1) over the balls, with d the distance to the point at
        // gx*20, gy*20, gz*20. The +1 keeps the divisor positive when a ball sits on a grid point.
        // A lone ball gives 500000/2402=208 at d=49 and 500000/2501=199 at d=50, so against
        // THRESHOLD 200 its surface lies about 50 units out.
        for(int gz=0;gz<GRID_DEPTH;gz++)
        	for(int gy=0;gy<GRID_HEIGHT;gy++) {
                for(int gx=0;gx<GRID_WIDTH;gx++) {
                	final int x=gx*STEP_SIZE,y=gy*STEP_SIZE,z=gz*STEP_SIZE;
                	/**
                	 * Clear density cell map.
                	 */
                	grid[gx][gy][gz]=0;
                	/**
                	 * From 3D gravity formula
                	 */
                	for(i=0;i<NUM_BALLS;i++) grid[gx][gy][gz]+=500000/((mb[i].x-x)*(mb[i].x-x)+(mb[i].y-y)*(mb[i].y-y)+(mb[i].z-z)*(mb[i].z-z)+1);
               	}
            }
			// Cells stop one short of each grid size, since each reads the next point along every
			// axis.
			for(int gz=0;gz<GRID_DEPTH-1;gz++)
				for(int gy=0;gy<GRID_HEIGHT-1;gy++) {
                    for(int gx=0;gx<GRID_WIDTH-1;gx++) {
				    	/**
				    	 * Corner mask of the current cell.
				    	 */
				    	int mask=0;
				    	/**
				    	 * Field values at the cell corners.
				    	 */
				    	final int v1=grid[gx+0][gy+0][gz+0];
				    	// v1..v4 are the cell's near z face at x,y offsets (0,0),(1,0),(1,1),(0,1)
				    	// and v5..v8 the same at z+1. Bit k-1 of mask is set when vk exceeds
				    	// THRESHOLD, selecting the table row to draw.
				    	final int v2=grid[gx+1][gy+0][gz+0];
				    	final int v3=grid[gx+1][gy+1][gz+0];
				    	final int v4=grid[gx+0][gy+1][gz+0];
                    	final int v5=grid[gx+0][gy+0][gz+1];
                    	final int v6=grid[gx+1][gy+0][gz+1];
                    	final int v7=grid[gx+1][gy+1][gz+1];
                    	final int v8=grid[gx+0][gy+1][gz+1];
				        /**
				         * Pack vertex informations.
				         */
				        mask|=(v1>THRESHOLD?1:0)<<0;
				        mask|=(v2>THRESHOLD?1:0)<<1;
				        mask|=(v3>THRESHOLD?1:0)<<2;
				        mask|=(v4>THRESHOLD?1:0)<<3;
				        mask|=(v5>THRESHOLD?1:0)<<4;
				        mask|=(v6>THRESHOLD?1:0)<<5;
				        mask|=(v7>THRESHOLD?1:0)<<6;
				        mask|=(v8>THRESHOLD?1:0)<<7;
				        /**
				         * Calculate vertex coordinates.
				         * x (0).
				         */
				        {
				        	// Edge 0 runs from v1 toward v2 along x; k is the field change per
				        	// unit, so (THRESHOLD-a)/k is the distance from v1. E.g. a=300, b=100
				        	// gives k=-10 and an offset of 10, halfway along.
				        	int a=v1,b=v2;
				        	// The test passes only when one end is above THRESHOLD and the other
				        	// is not, so a differs from b and k is never zero. Uncrossed edges
				        	// keep coordinates from an earlier cell and are read only if the table
				        	// lists them.
				        	if ((a>THRESHOLD)^(b>THRESHOLD)){
				        		float k=(float)(b-a)/STEP_SIZE;
				        		x[0]=(int) (gx*STEP_SIZE+(THRESHOLD-a)/k);y[0]=gy*STEP_SIZE;z[0]=gz*STEP_SIZE;
				        	}
				        }
				        /**
				         * y (3).
				         */
				        {
				        	int a=v1,b=v4;
				        	if ((a>THRESHOLD)^(b>THRESHOLD)){
				        		float k=(float)(b-a)/STEP_SIZE;
				        		x[3]=gx*STEP_SIZE;y[3]=(int) (gy*STEP_SIZE+(THRESHOLD-a)/k);z[3]=gz*STEP_SIZE;
				        	}
				        }
				        /**
				         * z (8).
				         */
				        {
				        	int a=v1,b=v5;
				        	if ((a>THRESHOLD)^(b>THRESHOLD)){
				        		float k=(float)(b-a)/STEP_SIZE;
				        		x[8]=gx*STEP_SIZE;y[8]=gy*STEP_SIZE;z[8]=(int) (gz*STEP_SIZE+(THRESHOLD-a)/k);
				        	}
				        }
				        /**
				         * x' (2).
				         */
				        {
				        	int a=v3,b=v4;
				        	if ((a>THRESHOLD)^(b>THRESHOLD)){
				        		float k=(float)(b-a)/STEP_SIZE;
				        		// Here a is v3 at x+1, so the crossing lies (THRESHOLD-a)/k back
				        		// from gx*20+20 toward v4.
				        		x[2]=(int) (gx*STEP_SIZE+STEP_SIZE-(THRESHOLD-a)/k);y[2]=gy*STEP_SIZE+STEP_SIZE;z[2]=gz*STEP_SIZE;
				        	}
				        }
				        /**
				         * y' (1).
				         */
				        {
				        	int a=v3,b=v2;
				        	if ((a>THRESHOLD)^(b>THRESHOLD)){
				        		float k=(float)(b-a)/STEP_SIZE;
				        		x[1]=gx*STEP_SIZE+STEP_SIZE;y[1]=(int) (gy*STEP_SIZE+STEP_SIZE-(THRESHOLD-a)/k);z[1]=gz*STEP_SIZE;
				        	}
				        }
				        /**
				         * z' (11).
				         */
				        {
				        	// Edge 11 starts at v3 and runs forward in z toward v7, so its offset
				        	// is added to gz*20.
				        	int a=v3,b=v7;
				        	if ((a>THRESHOLD)^(b>THRESHOLD)){
				        		float k=(float)(b-a)/STEP_SIZE;
				        		x[11]=gx*STEP_SIZE+STEP_SIZE;y[11]=gy*STEP_SIZE+STEP_SIZE;z[11]=(int) (gz*STEP_SIZE+(THRESHOLD-a)/k);
				        	}
				        }
				        /**
				         * x'' (4).
				         */
				        {
				        	// Edge 4 starts at v6 (x+1, z+1) and is measured back toward v5.
				        	int a=v6,b=v5;
				        	if ((a>THRESHOLD)^(b>THRESHOLD)){
				        		float k=(float)(b-a)/STEP_SIZE;
				        		x[4]=(int) (gx*STEP_SIZE+STEP_SIZE-(THRESHOLD-a)/k);y[4]=gy*STEP_SIZE;z[4]=gz*STEP_SIZE+STEP_SIZE;
				        	}
				        }
				        /**
				         * y'' (5).
				         */
				        {
				        	int a=v6,b=v7;
				        	if ((a>THRESHOLD)^(b>THRESHOLD)){
				        		float k=(float)(b-a)/STEP_SIZE;
				        		x[5]=gx*STEP_SIZE+STEP_SIZE;y[5]=(int) (gy*STEP_SIZE+(THRESHOLD-a)/k);z[5]=gz*STEP_SIZE+STEP_SIZE;
				        	}
				        }
				        /**
				         * z'' (9).
				         */
				        {
				        	// Edge 9 runs from v6 at z+1 back toward v2 at z.
				        	int a=v6,b=v2;
				        	if ((a>THRESHOLD)^(b>THRESHOLD)){
				        		float k=(float)(b-a)/STEP_SIZE;
				        		x[9]=gx*STEP_SIZE+STEP_SIZE;y[9]=gy*STEP_SIZE;z[9]=(int) (gz*STEP_SIZE+STEP_SIZE-(THRESHOLD-a)/k);
				        	}
				        }
				        /**
				         * x''' (6).
				         */
				        {
				        	int a=v8,b=v7;
				        	if ((a>THRESHOLD)^(b>THRESHOLD)){
				        		float k=(float)(b-a)/STEP_SIZE;
				        		x[6]=(int) (gx*STEP_SIZE+(THRESHOLD-a)/k);y[6]=gy*STEP_SIZE+STEP_SIZE;z[6]=gz*STEP_SIZE+STEP_SIZE;
				        	}
				        }
				        /**
				         * y''' (7).
				         */
				        {
				        	int a=v8,b=v5;
				        	if ((a>THRESHOLD)^(b>THRESHOLD)){
				        		float k=(float)(b-a)/STEP_SIZE;
				        		x[7]=gx*STEP_SIZE;y[7]=(int) (gy*STEP_SIZE+STEP_SIZE-(THRESHOLD-a)/k);z[7]=gz*STEP_SIZE+STEP_SIZE;
				        	}
				        }
				        /**
				         * z''' (10).
				         */
				        {
				        	// Edge 10 runs from v8 at z+1 back toward v4.
				        	int a=v8,b=v4;
				        	if ((a>THRESHOLD)^(b>THRESHOLD)){
				        		float k=(float)(b-a)/STEP_SIZE;
				        		x[10]=gx*STEP_SIZE;y[10]=gy*STEP_SIZE+STEP_SIZE;z[10]=(int) (gz*STEP_SIZE+STEP_SIZE-(THRESHOLD-a)/k);
				        	}
				        }
				        /**
				         * Now draw according to look up table
				         */
				        for(int j=0;j<2;j++) {
				        	if (j==0) {
				        		gl.glEnable(GL2.GL_DEPTH_TEST);
				        		gl.glPolygonMode(GL2.GL_FRONT_AND_BACK,GL2.GL_FILL);
				        	}
				        	else {
				        		gl.glClearDepth(30);
				        		gl.glPolygonMode(GL2.GL_FRONT_AND_BACK,GL2.GL_LINE);
				        	}
				        	// Entries come in threes: glBegin opens at every third entry and glEnd
				        	// closes after the third vertex, so each row must hold a multiple of
				        	// three edges.
				        	for(i=0;table[mask][i]!=-1;i++){
				        		/**
				        		 * Current edge number.
				        		 */
				        		int q=table[mask][i];
				        		if (i%3==0) {
				        			gl.glBegin(GL2.GL_TRIANGLES);
				        		}
				        		// z=370 gives c=1, while z=220 gives 0, which the outline pass
				        		// raises to 0.3. Green and blue scale c by (sin+1)/2, in 0..1,
				        		// with blue at twice the rate.
				        		float c=(z[q]-220)/150.0f;
				        		if (j==0) gl.glColor3f(0,0,0);
				        		else {
				        			if (c<0.3) c=0.3f;
				        			gl.glColor3f(c,c*(float)(Math.sin(localTime)+1)/2,c*(float)(Math.sin(localTime*2)+1)/2);
				        		}
				        		// Shifts grid coordinates so the ball centre (320, 240, 300) lands
				        		// at (0, 20, 0) in the ortho volume.
				        		gl.glVertex3f(x[q]-WIDTH/2,y[q]-HEIGHT/2+20,z[q]-300);
				        		if (i%3==2) gl.glEnd();
				        	}
				        }
				    }
				}
			// Pops the modelview pushed above, then the projection; the matrix mode is left as
			// GL_PROJECTION on return.
			gl.glPopMatrix();
            gl.glMatrixMode(GL2.GL_PROJECTION);
            gl.glPopMatrix();
	}
}

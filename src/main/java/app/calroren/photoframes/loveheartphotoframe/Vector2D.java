package app.calroren.photoframes.loveheartphotoframe;

/**
 * A mutable 2D float vector. subtract and normalize return new vectors, while set, add and assign
 * change this one and return it for chaining.
 */
public class Vector2D{

    private float posX;
    private float posY;
    
    public Vector2D() {
    	
    }
    
    public Vector2D(float x, float y) {
    	
        this.posX = x;
        this.posY = y;
    }
    
    public Vector2D(Vector2D other) {
    	
        this.posX = other.posX;
        this.posY = other.posY;
    }

    /**
     * This function finds angle between two 2D vectors.
     * @param firstVector
     * @param secondVector
     * @return
     */
    public static float angleBetween(Vector2D firstVector, Vector2D secondVector) {
    	
    	//First Normalize the vectors then calculate angle between them
    	Vector2D normalizedFirstVec  = normalize(firstVector);
    	Vector2D normalizedSecondVec = normalize(secondVector);
    	
        // The result is the second vector's angle minus the first's, in radians and not wrapped,
        // so it lies between -2π and 2π. For example, (1,0) to (0,1) gives π/2. A zero vector
        // counts as angle 0.
        return (float) (Math.atan2((double) normalizedSecondVec.posY, 
        							(double) normalizedSecondVec.posX ) - 
        							Math.atan2((double) normalizedFirstVec.posY, 
						            			(double) normalizedFirstVec.posX ));
        
    }

    /**
     * Returns vec1 minus vec2 as a new vector.
     * @param vec1
     * @param vec2
     * @return
     */
    public static Vector2D subtract(Vector2D vec1, Vector2D vec2) {
    	
        return new Vector2D(vec1.posX - vec2.posX, vec1.posY - vec2.posY);
    }

    /**
     * Normalizes a 2D vector by dividing by its length. A normalized vector
     * is also known as a unit vector.
     * @param vector the input vector to normalize
     * @return the normalized vector
     */
    public static Vector2D normalize(Vector2D vector) {
    	
        float length = vector.length();
        // A zero-length vector returns (0, 0) instead of dividing zero by zero into NaN.
        return length == 0.0F ? new Vector2D() : new Vector2D(vector.posX / length, vector.posY / length);
    }

    /**
     * finds length of line formed by vector.
     * @return
     */
    public float length() {
        return (float) Math.sqrt((double) (this.posX * this.posX + this.posY * this.posY));
    }

    @Override
    public String toString() {
        // String.format without a locale uses the default one, so the decimal separator may be a
        // comma.
        return String.format("(%.4f, %.4f)", new Object[] { Float.valueOf(this.posX), Float.valueOf(this.posY)});
    }

    public Vector2D set(float x, float y) {
    	
        this.posX = x;
        this.posY = y;
        return this;
    }

    public Vector2D add(Vector2D vector) {
    	
        this.posX += vector.getX();
        this.posY += vector.getY();
        return this;
    }

    public float getX() {
        return this.posX;
    }

    public Vector2D assign(Vector2D vector) {
    	
        this.posX = vector.getX();
        this.posY = vector.getY();
        return this;
    }

    public float getY() {
        return this.posY;
    }
}

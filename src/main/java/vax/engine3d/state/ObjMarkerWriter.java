/*
 * Writes an OBJ text file of flat square markers on the XZ plane, one marker per position or
 * model, each in its own named group with four vertices and two triangles. The constructor
 * overwrites the file and writes a header with one upward normal and four texture coordinates that
 * every face refers to. Each write call then appends one marker, and dispose flushes and closes
 * the output. I/O errors are logged and not rethrown, so callers get no failure signal.
 */
package vax.engine3d.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Date;

import vax.engine3d.ManagedModel;
import vax.sys.MainLogger;

/**
 * Is able to write markers on XZ plane of three-dimensional scene in the .obj file.
 * The implementation writes the markers as squares of a given size.
 * 
 */
public class ObjMarkerWriter implements Disposable {
    private static final int VERTEX_PER_MARKER = 4;
    /**
     * Y coordinate of every marker vertex. The field is static, so a change applies to all writers
     * for markers written after it.
     */
    public static float defaultPositionY = 0.001f;
    
    /**
     * OBJ vertex indices start at 1 and count across the whole file, so this grows by four per
     * marker: the first marker uses vertices 1 to 4, the second uses 5 to 8.
     */
    private int curVertex = 1;
    private final Writer writer;
    private final BufferedWriter bufferedWriter;
    private final float defaultMarkerSize;
    
    public ObjMarkerWriter(FileHandle fileHandle, float defaultMarkerSize) {
        // Passing false truncates an existing file instead of appending to it.
        writer = fileHandle.writer(false);
        bufferedWriter = new BufferedWriter(writer);
        this.defaultMarkerSize = defaultMarkerSize;
        
        try {
            bufferedWriter.write(
                "# OBJ Marker Exporter \n" +
                "# File Created: " + new Date() + "\n\n" +
                "vn 0.0 1.0 0.0\n\n" + // normal along the Y axis
                "vt 0.0 1.0\n" + // vertex texture coordinates
                "vt 0.0 0.0\n" +
                "vt 1.0 1.0\n" +
                "vt 1.0 0.0\n"
            );
        } catch (IOException ex) {
            MainLogger.exception(ex);
        }
    }
    
    public ObjMarkerWriter(String filename, float defaultMarkerSize) {
        this(Gdx.files.local(filename), defaultMarkerSize);
    }
    
    public void writeAll(Collection<? extends ManagedModel> models, String groupNamePrefix) {
        writeAll(models, groupNamePrefix, defaultMarkerSize);
    }
    
    public void write(ManagedModel model, String groupName) {
        write(model, groupName, defaultMarkerSize);
    }
    
    public void write(Vector3 position, String groupName) {
        write(position, groupName, defaultMarkerSize);
    }
    
    public void writeAll(Collection<? extends ManagedModel> models, String groupNamePrefix,
            float markerSize) {
        // Group names are the prefix plus the model's place in iteration order, for example prefix
        // "m" gives "m0", "m1" and so on.
        int i = 0;
        for (ManagedModel model : models) {
            write(model, groupNamePrefix + i, markerSize);
            i++;
        }
    }
    
    public void write(ManagedModel model, String groupName, float markerSize) {
        write(model.getPosition(), groupName, markerSize);        
    }
    
    public void write(Vector3 position, String groupName, float markerSize) {
        float markerHalfSize = 0.5f * markerSize;
        
        String vOrdStr[] = new String[VERTEX_PER_MARKER];
        int i = 0;
        while (i < VERTEX_PER_MARKER) {
            vOrdStr[i] = Integer.toString(curVertex);
            i++;
            curVertex++;
        }
        
        String yPosStr = " " + defaultPositionY + " ";
        // Holds the square's x and z bounds; for position x=2, z=3 and size 1 the half size is
        // 0.5, which gives x from 1.5 to 2.5 and z from 2.5 to 3.5.
        String vPosStr[] = {
            Float.toString(position.x - markerHalfSize),
            Float.toString(position.x + markerHalfSize),
            Float.toString(position.z - markerHalfSize),
            Float.toString(position.z + markerHalfSize)
        };
        
        try {
            // The vertices go out as (xmin,zmin), (xmin,zmax), (xmax,zmin), (xmax,zmax) and pair
            // with texture coordinates 1 to 4 and normal 1. The two faces split the square along
            // the diagonal from the second vertex to the third.
            bufferedWriter.write("\n#\n# object " + groupName + "\n#\n\n" +
                "v " + vPosStr[0] + yPosStr + vPosStr[2] + "\n" +
                "v " + vPosStr[0] + yPosStr + vPosStr[3] + "\n" +
                "v " + vPosStr[1] + yPosStr + vPosStr[2] + "\n" +
                "v " + vPosStr[1] + yPosStr + vPosStr[3] + "\n" +
                
                "# vertexes " + vOrdStr[0] + ", " + vOrdStr[1] + ", " +
                vOrdStr[2] + ", " + vOrdStr[3] + "\n\n" +
                
                "g " + groupName + "\n" +
                "f " + vOrdStr[0] + "/1/1 " + vOrdStr[1] + "/2/1 " +
                    vOrdStr[2] + "/3/1\n" +
                "f " + vOrdStr[2] + "/3/1 " + vOrdStr[1] + "/2/1 " +
                    vOrdStr[3] + "/4/1\n"
            );
        } catch (IOException ex) {
            MainLogger.exception(ex);
        }
    }

    @Override
    public void dispose() {
        try {
            // Closing the buffered writer first pushes its pending text into the file before the
            // underlying writer is closed.
            bufferedWriter.close();
            writer.close();
        } catch (IOException ex) {
            MainLogger.exception(ex);
        }
    }
}

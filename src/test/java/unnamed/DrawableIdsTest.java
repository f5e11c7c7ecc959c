package unnamed;

import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawableIdsTest {

    // The art the code shows is image files: each drawable it sets or decodes gives a bitmap (the notifications'
    // large icons come from BitmapFactory.decodeResource, which gives null for an XML shape)
    @Test
    public void eachDrawableTheCodeShowsDecodesToABitmap() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        for (Field field : DrawableIds.class.getFields()) {
            assertNotNull(field.getName(), BitmapFactory.decodeResource(resources, field.getInt(null)));
        }
    }
}

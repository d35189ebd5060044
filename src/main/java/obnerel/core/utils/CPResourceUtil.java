/*
 * Resolves resource ids by name at run time in the package of KyzhSdk.Kyzhcontext instead of
 * through compile-time R constants. Each typed getter passes the name, the resource type and the
 * package name to Resources.getIdentifier, which returns 0 when nothing matches. The two styleable
 * helpers use reflection on the package's generated R class: one returns the attribute int array,
 * the other the int index of one attribute. All of them expect KyzhSdk.Kyzhcontext to be set
 * already.
 */
package obnerel.core.utils;

import obnerel.core.init.KyzhSdk;

import java.lang.reflect.Field;

public class CPResourceUtil {
        //获得layout id
        public static int getLayoutId(String layoutName) {
            // A result of 0 means no layout with that name exists in the context's package.
            return KyzhSdk.Kyzhcontext.getResources().getIdentifier(layoutName,"layout",KyzhSdk.Kyzhcontext.getPackageName());
        }

        public static int getStringId(String stringName) {
            return KyzhSdk.Kyzhcontext.getResources().getIdentifier(stringName,"string",KyzhSdk.Kyzhcontext.getPackageName());
        }

        public static int getDrawableId(String drawbleName) {
            return KyzhSdk.Kyzhcontext.getResources().getIdentifier(drawbleName,"drawable",KyzhSdk.Kyzhcontext.getPackageName());
        }

        public static int getStyleId(String styleName) {
            return KyzhSdk.Kyzhcontext.getResources().getIdentifier(styleName,"style",KyzhSdk.Kyzhcontext.getPackageName());
        }

        public static int getId(String idName) {
            return KyzhSdk.Kyzhcontext.getResources().getIdentifier(idName,"id",KyzhSdk.Kyzhcontext.getPackageName());
        }

        public static int getColorId(String colorName) {
            return KyzhSdk.Kyzhcontext.getResources().getIdentifier(colorName,"color",KyzhSdk.Kyzhcontext.getPackageName());
        }

        public static int getArrayId(String arrayName) {
            return KyzhSdk.Kyzhcontext.getResources().getIdentifier(arrayName,"array",KyzhSdk.Kyzhcontext.getPackageName());
        }

        public static int[] getStyleableIntArray(String name) {
            try {
                // The styleable class is nested, so its binary name uses "$"; a missing class
                // lands in the catch and the method returns null.
                Class<?> aClass = Class.forName(KyzhSdk.Kyzhcontext.getPackageName() + ".R$styleable");
                Field[] fields = aClass.getFields();
                for (Field f : fields) {
                    if (f.getName().equals(name)) {
                        // Styleable fields are static, so a null receiver is passed; the name must
                        // match the field exactly.
                        return (int[]) f.get(null);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        public static int getStyleableFieldId(String name) {
            String className = KyzhSdk.Kyzhcontext.getPackageName()+".R";
            String classType = "styleable";
            try {
                Class<?> aClass = Class.forName(className);
                // getClasses lists the public nested classes of R, such as layout and styleable,
                // and the loop picks the one named styleable.
                Class<?>[] classes = aClass.getClasses();
                for (Class<?> childClass : classes) {
                    String classNameNow = childClass.getSimpleName();
                    if (classNameNow.equals(classType)) {// 找到styleable字典
                        Field[] fields = childClass.getFields();
                        for (Field f : fields) {
                            String fieldName = f.getName();
                            if (fieldName.equals(name)) {
                                Object fId = f.get(null);
                                if (fId == null) {
                                    throw new NullPointerException("获取资源失败。");
                                }
                                // Unboxes the static field to its int index within the matching
                                // styleable array.
                                return (int) f.get(null);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Reached when no field matches or reflection throws, so callers also receive 0 on
            // failure.
            return 0;
        }
    }

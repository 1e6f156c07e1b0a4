/*
 * Lazily creates and caches one instance of each database manager for the whole process, and runs
 * queued database writes on a single background thread. getInstance builds the shared factory on
 * first use. Each getter builds its manager on first call and then returns that same object until
 * reset clears it. doWriteAheadDb hands tasks to a one-thread executor, so queued writes run one
 * after another in submission order. reset drops every cached manager, stops the executor and
 * waits for it, closes the database through the DbManager, and discards the factory so the next
 * getInstance starts fresh.
 */
package com.snail.jj.db.manager;

import android.app.Application;

import com.snail.jj.MyApplication;
import com.snail.jj.db.app.ThirdAppDbManager;
import com.snail.jj.db.organi.DeptsDbManager;
import com.snail.jj.db.organi.EmpsDbManager;
import com.snail.jj.db.organi.EntsDbManager;
import com.snail.jj.db.organi.FriOperDbManager;
import com.snail.jj.db.organi.FriendEntEmpsDbManager;
import com.snail.jj.db.organi.FriendEntsDbManager;
import com.snail.jj.db.organi.FrisDbManager;
import com.snail.jj.db.organi.ServerNumDbManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 用于获取数据库操作类
 * 此自动创建各种数据库Manager
 */
public class MySqlFactory {
    private static final String TAG = MySqlFactory.class.getSimpleName();

    /**
     * The shared factory; null until getInstance runs, and set back to null by reset and shutDb.
     */
    private static MySqlFactory instance;
    /**
     * Filled from MyApplication.getInstance() by both getInstance and init.
     */
    private static Application sApplication;

    /**
     * Each manager field stays null until its getter first runs; reset sets them back to null so
     * the following getter call builds a new one.
     */
    private SnapChatDbManager snapChatDbManager;
    private ChatDbManager mChatManager = null;
    private ChatCancelDbManager mChatCancelManager = null;
    private ChatFilesDbManager mChatFilesManager = null;
    private FilesPathDbManager mFilesPathDbManager = null;
    private FrequentDbManage mFrequentDbManage = null;
    private GroupChatDbManager mGroupChatDbManager = null;
    private RecentEmpDbManager mRecentEmpDbManager = null;
    private NoDisturbingDbManager mNoDisturbingDbManager = null;
    private MyWorkspaceDbManager mWorkspaceDbManager = null;
    /**
     * Cleared by reset only after closeDB has been called on it.
     */
    private DbManager mDbManager = null;
    private DbBackupManager mDbBackupManager = null;

    private EntsDbManager mEntsDbManager;
    private DeptsDbManager mDeptsDbManager;
    private EmpsDbManager mEmpsDbManager;
    private FrisDbManager mFrisDbManager;
    private FriOperDbManager friOperDbManager;
    private ThirdAppDbManager thirdAppDbManager;
    private ServerNumDbManager serverNumDbManager;
    private EntManagerDbManager entManagerDbManager;
    private EntThemeDbManager themeDbManager = null;//企业主题
    private FriendEntsDbManager friendEntsDbManager;
    private FriendEntEmpsDbManager friendEntEmpsDbManager;
    private StatisManager statisManager;//统计

    /**
     * Belongs to this factory instance; it is created by the first doWriteAheadDb call and shut
     * down by reset.
     */
    private ExecutorService singleThreadPool;

    /**
     * Tasks run off the caller's thread, one at a time and in the order submitted, so two queued
     * writes never touch the database at the same moment.
     */
    public void doWriteAheadDb(Runnable task) {
        if (singleThreadPool == null) {
            singleThreadPool = Executors.newSingleThreadExecutor();
        }
        singleThreadPool.execute(task);
    }

    /**
     * Order matters here: cached managers are dropped first, then the write thread is stopped,
     * then the database is closed, and only then is the singleton discarded.
     */
    public void reset() {
        snapChatDbManager = null;
        mChatManager = null;
        mChatCancelManager = null;
        mChatFilesManager = null;
        mFilesPathDbManager = null;
        mFrequentDbManage = null;
        mGroupChatDbManager = null;
        mRecentEmpDbManager = null;
        mNoDisturbingDbManager = null;
        mWorkspaceDbManager = null;
        mDbBackupManager = null;

        mEntsDbManager = null;
        mDeptsDbManager = null;
        mFrisDbManager = null;
        mEmpsDbManager = null;
        friOperDbManager = null;
        thirdAppDbManager = null;
        serverNumDbManager = null;
        entManagerDbManager = null;
        themeDbManager = null;
        friendEntsDbManager = null;
        friendEntEmpsDbManager = null;
        statisManager = null;

        if (singleThreadPool != null) {
            // shutdownNow interrupts the running task and discards tasks still queued; waiting
            // with Long.MAX_VALUE nanoseconds blocks until the running task has ended, so the
            // database is not closed underneath it.
            singleThreadPool.shutdownNow();
            try {
                singleThreadPool.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see the interruption; the
                // database close below still runs.
                Thread.currentThread().interrupt();
            }
        }
        // getDbManager builds a DbManager first if none was cached, so there is always an object
        // to call closeDB on.
        getDbManager().closeDB();
        mDbManager = null;
        // Once this is null, the next getInstance builds a new factory that has no cached managers
        // and no executor.
        instance = null;
    }

    /**
     * Creates the factory and records the application object on the first call; later calls return
     * the same factory until reset or shutDb clears it.
     */
    public static MySqlFactory getInstance() {
        if (instance == null) {
            instance = new MySqlFactory();
            sApplication = MyApplication.getInstance();
        }
        return instance;
    }

    /**
     * Only drops the singleton reference; unlike reset, it leaves managers cached, the executor
     * running and the database open.
     */
    public static void shutDb() {
        instance = null;
    }

    /**
     * Refreshes the stored application object and then calls initDb, whose body is empty.
     */
    public static void init() {
        sApplication = MyApplication.getInstance();
        initDb();
    }

    public static void initDb() {

    }

    //数据库管理
    public DbManager getDbManager() {
        if (mDbManager == null) {
            synchronized (MySqlFactory.class) {
                if (mDbManager == null) {
                    mDbManager = new DbManager();
                }
            }
        }
        return mDbManager;
    }

    // 获取frequent database manager
    public FrequentDbManage getFrequentDbManage() {
        if (mFrequentDbManage == null) {
            synchronized (MySqlFactory.class) {
                if (mFrequentDbManage == null) {
                    mFrequentDbManage = new FrequentDbManage();
                }
            }
        }
        return mFrequentDbManage;
    }

    /**
     * userType is used only when the manager is first built; later calls return the cached manager
     * whatever they pass. Example: a call with 1 followed by a call with 2 returns the manager
     * built with 1, until clearBackupManager or reset drops it.
     */
    public DbBackupManager getDbBackupManager(int userType) {
        if (mDbBackupManager == null) {
            synchronized (MySqlFactory.class) {
                if (mDbBackupManager == null) {
                    mDbBackupManager = new DbBackupManager(userType);
                }
            }
        }
        return mDbBackupManager;
    }

    /**
     * Lets the next getDbBackupManager call build a manager for a different userType.
     */
    public void clearBackupManager() {
        mDbBackupManager = null;
    }


    /**
     * 阅后即焚消息管理器
     */
    public SnapChatDbManager getSnapChatManager() {
        if (snapChatDbManager == null) {
            synchronized (MySqlFactory.class) {
                if (snapChatDbManager == null) {
                    snapChatDbManager = new SnapChatDbManager();
                }
            }
        }
        return snapChatDbManager;
    }

    //聊天记录管理
    public ChatDbManager getChatManager() {
        if (mChatManager == null) {
            synchronized (MySqlFactory.class) {
                if (mChatManager == null) {
                    mChatManager = new ChatDbManager();
                }
            }
        }
        return mChatManager;
    }

    //撤销消息记录管理类
    public ChatCancelDbManager getChatCancelManager() {
        if (mChatCancelManager == null) {
            synchronized (MySqlFactory.class) {
                if (mChatCancelManager == null) {
                    mChatCancelManager = new ChatCancelDbManager();
                }
            }
        }
        return mChatCancelManager;
    }

    //聊天文件管理
    public ChatFilesDbManager getChatFilesManager() {
        if (mChatFilesManager == null) {
            synchronized (MySqlFactory.class) {
                if (mChatFilesManager == null) {
                    mChatFilesManager = new ChatFilesDbManager();
                }
            }
        }
        return mChatFilesManager;
    }

    /**
     * 文件路径存储
     */
    public FilesPathDbManager getFilesPathDbManager() {
        if (mFilesPathDbManager == null) {
            synchronized (MySqlFactory.class) {
                if (mFilesPathDbManager == null) {
                    mFilesPathDbManager = new FilesPathDbManager();
                }
            }
        }
        return mFilesPathDbManager;
    }

    /**
     * 群聊管理
     */
    public GroupChatDbManager getGroupChatDbManager() {
        if (mGroupChatDbManager == null) {
            synchronized (MySqlFactory.class) {
                if (mGroupChatDbManager == null) {
                    mGroupChatDbManager = new GroupChatDbManager();
                }
            }
        }
        return mGroupChatDbManager;
    }

    /**
     * 免打扰管理
     */
    public NoDisturbingDbManager getNoDisturbingDbManager() {
        // Unlike the getters around it, this one creates the manager after a plain null check,
        // without taking a lock.
        if (mNoDisturbingDbManager == null) {
            mNoDisturbingDbManager = new NoDisturbingDbManager();
        }
        return mNoDisturbingDbManager;
    }

    /**
     * 常用联系人管理
     */
    public RecentEmpDbManager getRecentEmpDbManager() {
        if (mRecentEmpDbManager == null) {
            synchronized (MySqlFactory.class) {
                if (mRecentEmpDbManager == null) {
                    mRecentEmpDbManager = new RecentEmpDbManager();
                }
            }
        }
        return mRecentEmpDbManager;
    }

    public MyWorkspaceDbManager getMyWorkspaceDbManager() {
        if (mWorkspaceDbManager == null) {
            synchronized (MySqlFactory.class) {
                if (mWorkspaceDbManager == null) {
                    mWorkspaceDbManager = new MyWorkspaceDbManager();
                }
            }
        }
        return mWorkspaceDbManager;
    }

    /**
     * 获取企业管理器
     *
     * @return 企业管理器
     */
    public EntsDbManager getEntsDbManager() {
        if (mEntsDbManager == null) {
            synchronized (MySqlFactory.class) {
                if (mEntsDbManager == null) {
                    mEntsDbManager = new EntsDbManager();
                }
            }
        }
        return mEntsDbManager;
    }

    /**
     * 获取部门管理器
     *
     * @return 部门管理器
     */
    public DeptsDbManager getDeptsDbManager() {
        if (mDeptsDbManager == null) {
            synchronized (MySqlFactory.class) {
                if (mDeptsDbManager == null) {
                    mDeptsDbManager = new DeptsDbManager();
                }
            }
        }
        return mDeptsDbManager;
    }

    /**
     * 获取朋友管理器
     *
     * @return 朋友管理器
     */
    public FrisDbManager getFrisDbManager() {
        if (mFrisDbManager == null) {
            synchronized (MySqlFactory.class) {
                if (mFrisDbManager == null) {
                    mFrisDbManager = new FrisDbManager();
                }
            }
        }
        return mFrisDbManager;
    }

    /**
     * 获取员工管理器
     *
     * @return 员工管理器
     */
    public EmpsDbManager getEmpsDbManager() {
        if (mEmpsDbManager == null) {
            synchronized (MySqlFactory.class) {
                if (mEmpsDbManager == null) {
                    mEmpsDbManager = new EmpsDbManager();
                }
            }
        }
        return mEmpsDbManager;
    }

    /**
     * 获取朋友管理操作记录数据库管理器
     *
     * @return 朋友管理操作记录数据库管理器
     */
    public FriOperDbManager getFriOperDbManager() {
        if (friOperDbManager == null) {
            // From here on the getters lock on this factory instance rather than on the class
            // object, so their creation is serialized separately from the class-locked getters
            // above.
            synchronized (this) {
                if (friOperDbManager == null) {
                    friOperDbManager = new FriOperDbManager();
                }
            }
        }
        return friOperDbManager;
    }

    /**
     * 第三方应用数据库管理器
     *
     * @return 第三方应用数据库管理器
     */
    public ThirdAppDbManager getThirdAppDbManager() {
        if (thirdAppDbManager == null) {
            synchronized (this) {
                if (thirdAppDbManager == null) {
                    thirdAppDbManager = new ThirdAppDbManager();
                }
            }
        }
        return thirdAppDbManager;
    }

    public ServerNumDbManager getServerNumDbManager() {
        if (serverNumDbManager == null) {
            synchronized (this) {
                if (serverNumDbManager == null) {
                    serverNumDbManager = new ServerNumDbManager();
                }
            }
        }
        return serverNumDbManager;
    }

    /**
     * 获取企业管理器
     *
     * @return 企业管理器
     */
    public EntManagerDbManager getEntManagerDbManager() {
        if (entManagerDbManager == null) {
            synchronized (this) {
                if (entManagerDbManager == null) {
                    entManagerDbManager = new EntManagerDbManager();
                }
            }
        }
        return entManagerDbManager;
    }

    /**
     * 获取企业主题管理器
     *
     * @return 企业主题管理器
     */
    public EntThemeDbManager getThemeDbManager() {
        if (themeDbManager == null) {
            synchronized (this) {
                if (themeDbManager == null) {
                    themeDbManager = new EntThemeDbManager();
                }
            }
        }
        return themeDbManager;
    }

    public FriendEntsDbManager getFriendEntsDbManager() {
        if (friendEntsDbManager == null) {
            synchronized (this) {
                if (friendEntsDbManager == null) {
                    friendEntsDbManager = new FriendEntsDbManager();
                }
            }
        }
        return friendEntsDbManager;
    }

    public FriendEntEmpsDbManager getFriendEntEmpsDbManager() {
        if (friendEntEmpsDbManager == null) {
            synchronized (this) {
                if (friendEntEmpsDbManager == null) {
                    friendEntEmpsDbManager = new FriendEntEmpsDbManager();
                }
            }
        }
        return friendEntEmpsDbManager;
    }

    public StatisManager getStatisManager() {
        if (statisManager == null) {
            synchronized (this) {
                if (statisManager == null) {
                    statisManager = new StatisManager();
                }
            }
        }
        return statisManager;
    }

}
